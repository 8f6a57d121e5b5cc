/*
 * Renders two bottom sheets for the WMS containers screen, a printer picker and a client picker,
 * both built on TcpSheet and sharing the private PickRow. A tapped PickRow fires a confirm haptic,
 * marks itself as chosen and stops taking taps, then, after an optional 160 ms pause, calls the
 * pick callback it was given. PrinterSheet reports the chosen printer id through onSelect and
 * shows an empty state when the list is empty. ClientSheet filters clients by a saved search query
 * and, on pick, selects the client on the view model and then closes the sheet. The motion flag
 * switches the colour easing and the pick delay on or off together.
 */
package store.denco.assembler.feature.wms

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Tcp
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

@Composable
fun PrinterSheet(
    printers: List<WmsPrinter>,
    activePrinterId: String?,
    onSelect: (String) -> Unit,
    onClosed: () -> Unit,
    motion: Boolean,
    haptic: (TcpHaptic) -> Unit,
) {
    // Here close is wired only to the Close button; picking a printer calls onSelect and does not
    // call close.
    TcpSheet(onClosed, motion, haptic) { close ->
        if (printers.isEmpty()) {
            ContainerEmpty(
                title = stringResource(R.string.wms_print_empty),
                motion = motion,
            )
        } else {
            printers.forEachIndexed { index, printer ->
                val selected = printer.printerId == activePrinterId
                PickRow(
                    selected = selected,
                    motion = motion,
                    haptic = haptic,
                    onPick = { onSelect(printer.printerId) },
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = printer.deviceName,
                            color = Tcp.ink,
                        )
                        Text(
                            text = printer.address,
                            color = Tcp.ink3,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // Dividers go only between rows: with three printers, indices 0 and 1 get one and
                // index 2 (lastIndex) does not.
                if (index < printers.lastIndex) {
                    HorizontalDivider(color = Tcp.rule)
                }
            }
        }
        // The panel sits outside the if, so the Close button shows for both the empty state and
        // the list.
        TcpPanel {
            TcpSec(stringResource(R.string.action_close), close, motion, haptic)
        }
    }
}

// A printer/client picker row: the caller's content, then a trailing radio glyph.
// The chosen row takes the primary container colour; motion gates the colour ease.
@Composable
private fun PickRow(
    selected: Boolean,
    motion: Boolean,
    haptic: (TcpHaptic) -> Unit,
    onPick: () -> Unit,
    content: @Composable RowScope.() -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Set on pick: shows the row as chosen and disables further taps.
    var pressedLatched by remember { mutableStateOf(false) }
    // The row turns to the chosen colour as soon as it is tapped, before the parent has updated
    // selected, so the feedback does not wait on the caller.
    val container = animateColorAsState(
        targetValue = if (selected || pressedLatched) Tcp.primaryC else Tcp.surface,
        animationSpec = if (motion) {
            tween(durationMillis = 160, easing = TcpOut)
        } else {
            snap()
        },
        label = "pick",
    )
    // With indication set to null there is no ripple; the background colour change is the only
    // visual press feedback.
    val interaction = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = PrimitiveTokens.spacing16)
            .background(container.value)
            .clickable(
                interactionSource = interaction,
                indication = null,
                enabled = !pressedLatched,
                role = Role.RadioButton,
                onClick = {
                    haptic(TcpHaptic.Confirm)
                    pressedLatched = true
                    scope.launch {
                        // The 160 ms wait matches the tween duration, so the colour ease finishes
                        // before onPick runs. With motion off, onPick runs at once. If the row
                        // leaves composition during the wait, the remembered scope is cancelled
                        // and onPick is not called.
                        if (motion) {
                            delay(160)
                        }
                        onPick()
                    }
                },
            )
            .padding(horizontal = PrimitiveTokens.spacing3),
        horizontalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        content()
        Box(
            modifier = Modifier
                .size(PrimitiveTokens.spacing6)
                .then(
                    if (selected || pressedLatched) {
                        Modifier.background(Tcp.primary, CircleShape)
                    } else {
                        Modifier.border(PrimitiveTokens.spacing05, Tcp.ink3, CircleShape)
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            if (selected || pressedLatched) {
                Icon(
                    imageVector = Icons.Outlined.Check,
                    contentDescription = null,
                    modifier = Modifier.size(PrimitiveTokens.spacing4),
                    tint = Color.White,
                )
            }
        }
    }
}

@Composable
fun ClientSheet(
    state: WmsContainersViewModel.UiState,
    viewModel: WmsContainersViewModel,
    motion: Boolean,
    haptic: (TcpHaptic) -> Unit,
    onClosed: () -> Unit,
) {
    // Search text survives configuration changes.
    var query by rememberSaveable { mutableStateOf("") }
    // The sheet's content lambda supplies close, which is called only from a picked row below.
    TcpSheet(onClosed, motion, haptic, maxFraction = 0.7f) { close ->
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        // Matching is a case-insensitive substring test, so the query "ac" keeps "Acme". An empty
        // query keeps every client, because contains("") is true. When nothing matches, no rows
        // are drawn and no empty state is shown.
        state.clients
            .filter { it.name.contains(query, ignoreCase = true) }
            .forEach { client ->
                PickRow(
                    selected = client.id == state.selectedClientId,
                    motion = motion,
                    haptic = haptic,
                    onPick = {
                        viewModel.selectClient(client.id)
                        close()
                    },
                ) {
                    Text(
                        text = client.name,
                        color = Tcp.ink,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
    }
}
