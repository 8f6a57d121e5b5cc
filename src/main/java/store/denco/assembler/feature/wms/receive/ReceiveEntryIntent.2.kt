package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

private fun selectIntentNoop1(mode: ReceiveMode, t: String?) {}
private fun selectIntentNoop2() {}
private fun selectIntentNoop3() {}
private fun selectIntentNoop4() {}

/** Режим PUT без кода. */
private fun selectPutMode(onDraftChange: (ReceiveMode, String?) -> Unit) {
    onDraftChange(ReceiveMode.PUT, null)
}

/** Режим PUT с переданным кодом. */
private fun selectPutCode(
    onDraftChange: (ReceiveMode, String?) -> Unit,
    code: String,
) {
    onDraftChange(ReceiveMode.PUT, code)
}

/** Режим BOX без кода. */
private fun selectBoxMode(onDraftChange: (ReceiveMode, String?) -> Unit) {
    onDraftChange(ReceiveMode.BOX, null)
}

@Composable
private fun EntryCounter(state: ReceiveEntryViewModel.UiState, boxMode: Boolean) {
    val lines = state.detail?.lines
    val received = lines?.sumOf { it.receivedQty }
    // A non-positive expected quantity counts as unknown, so neither the "of N" label nor the
    // remaining count is shown.
    val expected = state.selectedReceipt?.expectedQty?.takeIf { it > 0 }
    val noLines = lines != null && lines.isEmpty()
    // Lines with a positive received quantity; 0 when detail is absent.
    val lined = lines?.count { it.receivedQty > 0 } ?: 0

    // === Крупная цифра итога ===
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
        verticalAlignment = Alignment.Bottom,
    ) {
        // A dash stands in until line detail is loaded.
        Text(
            text = received?.let(::fmtQty) ?: "—",
            color = WarehouseTokens.stockInk,
            fontSize = 28.sp,
            fontWeight = FontWeight.W700,
            lineHeight = 32.sp,
        )
        Text(
            text = if (expected != null && received != null) {
                stringResource(R.string.rcv_entry_of_pcs, fmtQty(expected))
            } else {
                stringResource(R.string.rcv_entry_pcs_accepted)
            },
            color = WarehouseTokens.stockInkSecondary,
            fontSize = 14.sp,
            lineHeight = 20.sp,
            modifier = Modifier
                .weight(1f)
                .padding(bottom = Dimens.RcvEntrySegGap),
        )
        // Order matters: a detail with no lines wins, box mode shows nothing, and the remainder is
        // clamped at zero. For example, 10 expected and 12 received shows 0.
        val remaining = when {
            noLines -> stringResource(R.string.entry_row_no_order)
            boxMode -> null
            expected != null && received != null ->
                stringResource(R.string.cm_split_left_boxes, fmtQty((expected - received).coerceAtLeast(0)))
            else -> stringResource(
                R.string.rcv_entry_articles,
                lines?.let { lined.toString() } ?: "—",
                lines?.let { it.size.toString() } ?: "—",
            )
        }
        if (remaining != null) {
            Text(
                text = remaining,
                color = WarehouseTokens.stockIdleInk,
                fontSize = 14.sp,
                lineHeight = 20.sp,
                modifier = Modifier.padding(bottom = Dimens.RcvEntrySegGap),
            )
        }
    }

    // === Сегментная шкала: по полосе на строку (≤24) ===
    val segs = lines?.takeIf { it.isNotEmpty() && it.size <= 24 }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(Dimens.RcvEntrySeg),
        horizontalArrangement = Arrangement.spacedBy(Dimens.RcvEntrySegGap),
        verticalAlignment = Alignment.Top,
    ) {
        // With no lines or more than 24 lines, one bar shows the share of lines with any receipt.
        // For example, 3 of 30 lines gives 0.1; no lines gives 0.
        if (segs == null) {
            val f = if (lines.isNullOrEmpty()) 0f else lined.toFloat() / lines.size
            Segment(f, Modifier.weight(1f))
        } else {
            segs.forEach { l ->
                val f = when {
                    // Per-line fill is capped at 1 on over-receipt. For example, 5 of 8 gives
                    // 0.625. Without a usable expected quantity, any receipt fills the whole bar.
                    l.receivedQty <= 0 -> 0f
                    expected != null && l.expectedQty > 0 ->
                        (l.receivedQty.toFloat() / l.expectedQty).coerceAtMost(1f)
                    else -> 1f
                }
                Segment(f, Modifier.weight(1f))
            }
        }
    }
}
