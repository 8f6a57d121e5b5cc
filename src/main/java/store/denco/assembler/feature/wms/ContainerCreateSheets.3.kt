package store.denco.assembler.feature.wms

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Tcp
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

// ── Warehouse picker body (TcpSheet: head + scrolling option list +
//    single close action) ────────────────────────────────────────
@Composable
private fun ColumnScope.WarehouseSheetBody(
    state: WmsContainersViewModel.UiState,
    enabled: Boolean,
    onHaptic: (TcpHaptic) -> Unit,
    model: WmsContainersViewModel,
    onClose: () -> Unit,
) {
    TcpSheetHead(
        stringResource(R.string.tcp_warehouse_sheet_title),
        stringResource(R.string.tcp_warehouse_sheet_sub),
    )
    // The list takes only the height its rows need, up to the space left, and scrolls past that,
    // so the close panel below always stays on screen.
    Column(
        Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()).padding(horizontal = PrimitiveTokens.spacing2),
    ) {
        TcpGroup {
            // A hairline goes between rows only, never above the first. With no options the group
            // is empty and only the close action remains.
            state.warehouseOptions.forEachIndexed { i, w ->
                if (i > 0) TcpHairline()
                // A row is marked picked when its id equals the current warehouse id. If none
                // matches, no row is marked.
                PickRow(
                    w.id == state.warehouseId,
                    enabled,
                    onHaptic,
                    {
                        // The choice is applied before the sheet closes.
                        model.setWarehouse(w.id)
                        onClose()
                    },
                ) {
                    Column(Modifier.weight(1f).padding(vertical = PrimitiveTokens.spacing25)) {
                        Text(w.name, style = tcpText(16, 22, FontWeight.W500, Tcp.ink))
                        Text(w.code, style = tcpText(14, 20, FontWeight.W400, Tcp.ink2, -0.006))
                    }
                }
            }
        }
    }
    TcpPanel { TcpSec(stringResource(R.string.action_close), onClose, enabled, onHaptic) }
}
