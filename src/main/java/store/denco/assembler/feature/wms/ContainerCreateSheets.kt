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

private const val SHEET_MAX = 0.90f
private const val CLIENT_SHEET_MAX = 0.70f
private const val SCRIM_ALPHA = 0.40f
private val DRAG_CLOSE = PrimitiveTokens.spacing20 // drag distance that closes a sheet
private val FLING_CLOSE = Tcp.flingClose            // fling velocity that closes a sheet
private const val INN_TAIL = 4                      // trailing INN digits shown

// ============================================================================
// One printer row.
// ============================================================================

@Composable
fun PrinterRow(state: WmsContainersViewModel.UiState, motion: Boolean, enabled: Boolean, onClick: () -> Unit) {
    // One interaction source feeds both the press effect and the click, so the press effect
    // follows exactly the touches the click sees. The click passes null indication, so no default
    // ripple is drawn over it.
    val interaction = remember { MutableInteractionSource() }
    // Clicks are disabled while the printer list is null, so the loading skeleton can't be tapped.
    // The "no printer" row stays clickable once the list exists, even if empty.
    val bloom = Modifier
        .fillMaxWidth()
        .heightIn(min = PrimitiveTokens.spacing16)
        .tcpPress(interaction, on = motion && enabled)
        .clickable(interactionSource = interaction, indication = null, enabled = enabled && state.printers != null, role = Role.Button, onClick = onClick)
        .padding(horizontal = PrimitiveTokens.spacing3)
    Row(bloom, horizontalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing3), verticalAlignment = Alignment.CenterVertically) {
        val option = printer(state)
        // The null-list check comes first: until printers load, the skeleton shows whatever
        // printer(state) returns.
        when {
            state.printers == null -> {
                Box(Modifier.size(PrimitiveTokens.spacing10).background(Tcp.spot, Tcp.rIcon)) // skeleton icon
                Column(Modifier.weight(1f).padding(vertical = PrimitiveTokens.spacing35), verticalArrangement = Arrangement.spacedBy(PrimitiveTokens.spacing25), horizontalAlignment = Alignment.Start) {
                    TcpSkeleton(Tcp.skelLong, motion)
                    TcpSkeleton(Tcp.skelShort, motion)
                }
            }
            // The list is loaded but no option is resolved, so the row shows the empty state
            // without a chevron.
            option == null -> {
                PrinterIcon(isDevice = false, online = false)
                Column(Modifier.weight(1f).padding(vertical = PrimitiveTokens.spacing25), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(stringResource(R.string.tcp_printer_none), style = tcpText(16, 22, FontWeight.W500, Tcp.ink))
                    Text(stringResource(R.string.tcp_printer_none_sub), style = tcpText(14, 20, FontWeight.W400, Tcp.ink2, -0.006))
                }
            }
            else -> {
                PrinterIcon(isDevice = option.isDevice, online = option.online)
                PrinterText(option, dim = false, modifier = Modifier.weight(1f))
                Icon(Icons.Outlined.ChevronRight, null, tint = Tcp.ink3)
            }
        }
    }
}
