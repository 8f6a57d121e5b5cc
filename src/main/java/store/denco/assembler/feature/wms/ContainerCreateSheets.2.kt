/*
 * Draws the warehouse choice for WmsContainersViewModel state as a tappable summary row and an
 * editing bottom sheet. The row only reads UiState and reports taps through onClick. The sheet
 * also reads UiState, sends each keystroke to setWarehouseDraft and calls applyWarehouse from its
 * confirm button. Closing goes through the close lambda that TcpSheet hands to its content, and
 * every button fires a tap haptic first.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Warehouse
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Tcp
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Shows the current warehouse, or a two-line empty prompt when warehouseName is null, followed by
 * a trailing chevron; tapping only calls onClick and leaves what opens next to the caller.
 */
@Composable
fun WarehouseRow(
    state: WmsContainersViewModel.UiState,
    motion: Boolean,
    enabled: Boolean,
    onClick: () -> Unit
) {
    // One remembered source feeds both tcpPress and clickable, so the press effect reacts to the
    // same touches that clickable handles, and it survives recomposition. Because indication is
    // null, tcpPress gives the only visual feedback and no ripple is drawn.
    val interactionSource = remember { MutableInteractionSource() }
    val warehouseName = state.warehouseName
    // Only clickable when there is something to choose from
    val clickable = enabled && state.warehouseOptions.isNotEmpty()
    // The press effect is gated by motion && enabled, while taps are gated by clickable. With
    // enabled true but an empty warehouseOptions list, the row still reacts to presses but ignores
    // taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = PrimitiveTokens.spacing16)
            .tcpPress(interactionSource, enabled = motion && enabled)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = clickable,
                role = Role.Button,
                onClick = onClick
            )
            .padding(horizontal = PrimitiveTokens.spacing3),
        horizontalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing3),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon tile has two colour pairs: primaryC with a link tint when a name is set, and
        // spot with an ink2 tint when warehouseName is null.
        Box(
            modifier = Modifier
                .size(PrimitiveTokens.spacing10)
                .background(
                    if (warehouseName != null) Tcp.primaryC else Tcp.spot,
                    Tcp.RIcon
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                Icons.Outlined.Warehouse,
                contentDescription = null,
                modifier = Modifier.size(Tcp.icon),
                tint = if (warehouseName != null) Tcp.link else Tcp.ink2
            )
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(vertical = PrimitiveTokens.spacing25),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A non-null name is formatted into tcp_warehouse_row, and null falls back to the
            // fixed tcp_warehouse_none text.
            Text(
                text = if (warehouseName != null) {
                    stringResource(R.string.tcp_warehouse_row, warehouseName)
                } else {
                    stringResource(R.string.tcp_warehouse_none)
                },
                style = tcpText(
                    size = 16,
                    lineH = 22,
                    wt = FontWeight.W500,
                    c = Tcp.ink
                )
            )
            // The secondary line appears only in the no-warehouse case, so the row is taller then;
            // heightIn sets only a minimum.
            if (warehouseName == null) {
                Text(
                    text = stringResource(R.string.tcp_warehouse_none_sub),
                    style = tcpText(
                        size = 14,
                        lineH = 20,
                        wt = FontWeight.W400,
                        c = Tcp.ink2,
                        ls = -0.006
                    )
                )
            }
        }
        // The chevron is drawn even when the row cannot be clicked, and it has no content
        // description, so screen readers skip it.
        Icon(
            Icons.Outlined.ChevronRight,
            contentDescription = null,
            tint = Tcp.ink3
        )
    }
}

/**
 * Lets the user type a warehouse into a sheet, with a title, a location subtitle, a text field and
 * Change/Cancel buttons; state must come from the same viewModel so the field shows the draft it
 * writes.
 */
@Composable
fun WarehouseSheet(
    state: WmsContainersViewModel.UiState,
    viewModel: WmsContainersViewModel,
    motion: Boolean,
    haptic: (TcpHaptic) -> Unit,
    onClosed: () -> Unit
) {
    TcpSheet(
        onClosed = onClosed,
        motion = motion,
        haptic = haptic
    ) { close ->
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing4)
        ) {
            Column(
                modifier = Modifier.padding(horizontal = PrimitiveTokens.spacing5),
                verticalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing5),
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(R.string.tcp_warehouse_change),
                        style = tcpText(
                            size = 20,
                            lineH = 28,
                            wt = FontWeight.W700,
                            c = Tcp.ink,
                            ls = -0.015
                        )
                    )
                    // The close icon and Cancel both call TcpSheet's close, which is expected to
                    // end in onClosed.
                    TcpIconButton(
                        icon = Tcp.close,
                        desc = stringResource(R.string.tcp_cd_close),
                        onClick = { haptic(TcpHaptic.Tap); close() }
                    )
                }
                // state.location is formatted into the subtitle string resource.
                Text(
                    text = stringResource(R.string.tcp_warehouse_sheet_sub, state.location),
                    style = tcpText(
                        size = 14,
                        lineH = 20,
                        wt = FontWeight.W400,
                        c = Tcp.ink2,
                        ls = -0.006
                    )
                )
            }
            // The field has no local text state: each edit goes to setWarehouseDraft, and the
            // displayed value comes back only through state.warehouseDraft.
            TcpField(
                value = state.warehouseDraft,
                onChange = { viewModel.setWarehouseDraft(it) },
                modifier = Modifier.padding(horizontal = PrimitiveTokens.spacing5),
                placeholder = stringResource(R.string.tcp_warehouse_ph),
                motion = motion
            )
            // Whitespace-only input counts as empty. For example, "  " trims to "" and disables
            // Change, while "A1 " is valid. The check is recomputed on every recomposition.
            val valid = state.warehouseDraft.trim().isNotEmpty()

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing3)
            ) {
                // Change calls applyWarehouse but not close(), so this code does not dismiss the
                // sheet itself.
                TcpButton(
                    label = stringResource(R.string.tcp_btn_change),
                    onClick = { haptic(TcpHaptic.Tap); viewModel.applyWarehouse() },
                    modifier = Modifier.weight(1f),
                    enabled = valid,
                    size = BtnSize.Normal
                )
                // Cancel dismisses without applying, and this path does not reset warehouseDraft.
                TcpButton(
                    label = stringResource(R.string.tcp_cancel),
                    onClick = { haptic(TcpHaptic.Tap); close() },
                    variant = BtnVariant.Outline,
                    modifier = Modifier.weight(1f),
                    size = BtnSize.Normal
                )
            }
        }
    }
}
