package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.theme.cmKindPallet
import store.denco.assembler.ui.theme.cmKindPalletContainer
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * A fontScale of 1.25 or more, such as 1.3, counts as large.
 */
private const val LARGE_FONT = 1.25f
private const val SEGMENTS_MAX = 24

/** Подзаголовок приёмки: номер и дата; на узком экране номер усекается до хвоста. */
@Composable
internal fun intentSubtitle(number: String, date: String): String {
    val narrow = LocalConfiguration.current.screenWidthDp < 340
    // The non-breaking hyphen (U+2011) stops the full number from wrapping at its dashes. Below
    // 340 dp only the tail is shown.
    val num = if (narrow) codeTail(number) else number.replace('-', '\u2011')
    return stringResource(R.string.rcv_entry_sub, num, date)
}

/* ───── интент-лист: прокручиваемый список режимов приёмки ───── */

@Composable
internal fun SelectIntentContent(
    state: ReceiveEntryViewModel.UiState,
    onSelectIntent: (ReceiveMode, String) -> Unit = { _, _ -> },
    onMyActions: () -> Unit = {},
    onRetry: () -> Unit = {},
    /** > 0 — показывается строка проверки КИЗ. */
    kizLines: Int = 0,
    onKizCheck: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // При крупном шрифте мета-строка клиентских коробов в шапке не показывается.
    val largeFont = LocalDensity.current.fontScale >= LARGE_FONT
    // A null selectedReceipt compares unequal to 0, so the by-client row is hidden only when a
    // receipt is selected and reports exactly zero boxes.
    val noBoxes = state.selectedReceipt?.boxesTotal == 0
    Column(modifier.background(WarehouseTokens.stockGround)) {
        Column(
            Modifier.fillMaxWidth().background(Color.White)
                .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            EntryCounter(state, largeFont)
            if (!largeFont) ClientBoxesMeta(state)
        }
        HorizontalDivider(color = WarehouseTokens.stockBorder)
        // weight(1f) gives this list the height left under the fixed header, so only the list
        // scrolls.
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Caps the width of the mode rows, while OtherModes below stays outside the cap.
            Column(Modifier.widthIn(max = Dimens.rcvPalletColumn)) {
                ScanHintRow(state, onRetry)
                // Both callbacks pick PALLET mode. The first passes an empty string, and the
                // second passes the pin it receives.
                PutPlate(state.continueIn, { onSelectIntent(ReceiveMode.PALLET, "") }) { pin ->
                    onSelectIntent(ReceiveMode.PALLET, pin)
                }
                if (!noBoxes) ByClientRow { onSelectIntent(ReceiveMode.BY_CLIENT, "") }
                // Zero or negative hides the KIZ check row.
                if (kizLines > 0) {
                    Column(Modifier.fillMaxWidth().background(Color.White)) {
                        ModeRow(
                            Icons.Outlined.QrCodeScanner,
                            cmKindPalletContainer,
                            cmKindPallet,
                            R.string.kiz_entry_title,
                            R.string.kiz_entry_sub,
                            onKizCheck,
                        )
                        HorizontalDivider(color = WarehouseTokens.stockBorder)
                    }
                }
            }
            OtherModes(state.myActionsCount, onSelectIntent, onMyActions)
        }
    }
}
