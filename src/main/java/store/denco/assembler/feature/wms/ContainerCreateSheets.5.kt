package store.denco.assembler.feature.wms

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Tcp
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

// Printer name with its IP in a muted style, plus a badge when it is the last used printer.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.PrinterText(option: PrinterOption, isLast: Boolean) {
    Text(
        text = buildAnnotatedString {
            append(option.name)
            if (option.ip != null) {
                withStyle(SpanStyle(color = Tcp.ink2, fontWeight = FontWeight.W400)) {
                    // Two spaces separate the IP from the name, and the IP span appears only when
                    // it is non-null.
                    append("  ${option.ip}")
                }
            }
        },
        style = tcpText(16, 22, FontWeight.W500, Tcp.ink),
    )
    if (isLast) {
        Box(
            modifier = Modifier
                .heightIn(min = PrimitiveTokens.spacing7)
                .background(Tcp.spot, Tcp.pill)
                .padding(horizontal = PrimitiveTokens.spacing25),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.tcp_printer_last),
                style = tcpText(14, 20, FontWeight.W600, Tcp.ink, -0.006),
            )
        }
    }
}

@Composable
fun PrinterSheet(
    state: WmsContainersViewModel.UiState,
    viewModel: WmsContainersViewModel,
    motion: Boolean,
    haptic: (TcpHaptic) -> Unit,
    onClosed: () -> Unit,
) {
    TcpSheet(onClosed, motion, haptic) { close ->
        TcpSheetHead(
            stringResource(R.string.tcp_printer_sheet_title),
            stringResource(R.string.tcp_printer_sheet_sub),
        )
        // Weight with fill = false lets the list shrink to its content but scroll once it is
        // taller than the space left, so the head and panel below stay visible.
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = PrimitiveTokens.spacing2),
        ) {
            // A null printer list renders an empty group, and hairlines go only between rows,
            // never before the first.
            TcpGroup {
                (state.printers ?: emptyList()).forEachIndexed { i, option ->
                    if (i > 0) TcpHairline()
                    val selected = option.id == state.printerId
                    // Keyed remember hands PickRow the same click lambda across recompositions
                    // until viewModel, option or close changes.
                    PickRow(
                        selected,
                        motion,
                        haptic,
                        remember(viewModel, option, close) {
                            {
                                // Selection is recorded before close() starts dismissing the
                                // sheet.
                                viewModel.selectPrinter(option.id)
                                close()
                            }
                        },
                    ) {
                        PrinterIcon(option.isDevice, option.online)
                        PrinterText(option, option.id == state.lastPrinterId, Modifier.weight(1f))
                    }
                }
            }
            // The footer shows only when a warehouse code is known.
            state.warehouseCode?.let { code ->
                Text(
                    text = stringResource(R.string.tcp_printer_sheet_foot, code),
                    style = tcpText(14, 20, FontWeight.W400, Tcp.ink2, -0.006),
                    modifier = Modifier.padding(
                        horizontal = PrimitiveTokens.spacing3,
                        vertical = PrimitiveTokens.spacing2,
                    ),
                )
            }
        }
        // The panel sits outside the scrolling column, so it stays fixed while the list scrolls.
        TcpPanel { printerSheetPanel(close, motion, haptic) }
    }
}
