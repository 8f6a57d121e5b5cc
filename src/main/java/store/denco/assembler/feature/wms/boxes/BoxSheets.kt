/*
 * Draws the bottom sheets of the box screen. BoxSheetFrame supplies the shared parts: a
 * full-screen dim layer, a white sheet pinned to the bottom, and a title row with a close button.
 * BoxStockSheet, BoxQtySheet and BoxMoreSheet each pass their title and onClose to the frame and
 * supply the rows below the title. The keypad keeps its digits in saveable local state and reports
 * an Int to onDone only when OK is pressed. The more sheet forwards each tap to a BoxActions
 * callback; none of its rows call onClose themselves.
 */
@file:JvmName("BoxSheetsFile")

package store.denco.assembler.feature.wms.boxes

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import store.denco.assembler.R
import store.denco.assembler.data.wms.BoxProduct
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Bottom-sheet chrome shared by the box sheets. A dim scrim Box covers the whole screen;
 * tapping the dim closes. The sheet anchors to the bottom.
 */
@Composable
internal fun BoxSheetFrame(
    title: String,
    onClose: () -> Unit,
    content: @Composable () -> Unit,
) {
    // The dim layer fills the screen and closes on any tap that reaches it; BottomCenter alignment
    // is what pins the sheet to the bottom edge.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f))
            .clickable(onClick = onClose),
        contentAlignment = Alignment.BottomCenter,
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = false) {}, // swallow taps so interior doesn't close the sheet
            shape = RoundedCornerShape(topStart = Dimens.radiusLg, topEnd = Dimens.radiusLg),
            color = Color.White,
        ) {
            Column(
                modifier = Modifier.padding(Dimens.spaceMd),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        title,
                        color = WarehouseTokens.stockInk,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.W700),
                    )
                    // The close button keeps at least Dimens.targetMin of height even though its
                    // label is a single glyph.
                    TextButton(onClick = onClose, modifier = Modifier.heightIn(min = Dimens.targetMin)) {
                        Text("✕")
                    }
                }
                // Caller content sits in the same Column as the title row, so the spaceXs gap also
                // separates the title from the first content row.
                content()
            }
        }
    }
}

/**
 * The box stock sheet. Lists the products that [layout] still has remaining, keyed by product id,
 * or an empty note when nothing remains.
 */
@Composable
fun BoxStockSheet(
    layout: BoxLayout,
    onClose: () -> Unit,
) {
    // Only the first element of each remaining() pair is read below. The list is fetched again on
    // every recomposition of this sheet.
    val rows = layout.remaining()
    BoxSheetFrame(title = stringResource(R.string.bx_stock_title), onClose = onClose) {
        if (rows.isEmpty()) {
            // The empty note is shown above the list rather than in its place; the LazyColumn is
            // still added, with no items.
            Text(stringResource(R.string.bx_stock_empty), style = MaterialTheme.typography.bodyLarge)
        }
        // Caps the list at Dimens.boxSheetMax so a long stock list scrolls inside the sheet
        // instead of growing it.
        LazyColumn(modifier = Modifier.sizeIn(maxHeight = Dimens.boxSheetMax)) {
            // Rows are keyed by productId, and LazyColumn requires its keys to be unique, so the
            // same product cannot appear in two rows.
            items(rows, key = { it.first.productId }) { row ->
                val p = row.first
                val r = p.refined
                // A missing refined value counts as not laned.
                val isLan = r?.laned == true
                // A product is pending if it has no refined value or its refined qty is zero or
                // less.
                val isPending = r == null || r.qty <= 0
                // Laned is checked first. For example, refined with laned = true and qty = 0 shows
                // the laned label, not the pending one. Otherwise the tile shows planQty, not the
                // refined qty.
                val qty = when {
                    isLan -> stringResource(R.string.bx_stock_qty_lan)
                    isPending -> stringResource(R.string.bx_slot_qty_pending)
                    else -> p.planQty.toString()
                }
                // The note depends only on whether refined exists. A refined entry with qty 0 is
                // shown as pending in qty and status but still gets the live note.
                val note =
                    if (r != null) stringResource(R.string.bx_stock_note_live) else stringResource(R.string.bx_stock_note_pending)
                BoxTile(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = Dimens.spaceXs),
                    title = p.productName,
                    subtitle = "${p.warehouseSku}",
                    qty = qty,
                    note = note,
                    enabled = false, // informational only
                    dimmed = isLan || isPending,
                    status = when {
                        // Status uses the same order as qty: laned first, then pending, then
                        // confirmed.
                        isLan -> BoxTileStatus.LANED
                        isPending -> BoxTileStatus.PENDING
                        else -> BoxTileStatus.CONFIRMED
                    },
                )
            }
        }
    }
}

/**
 * Numeric keypad sheet — the keypad is the text field. [title] names what is being entered.
 * Digit-only, building a qty string of at most 6 digits without leading zeros.
 */
@Composable
fun BoxQtySheet(
    title: String,
    onClose: () -> Unit,
    onDone: (Int) -> Unit,
) {
    // Starts empty and survives configuration changes. It holds at most 6 digits and never starts
    // with "0".
    var entry by rememberSaveable { mutableStateOf("") }
    BoxSheetFrame(title = title, onClose = onClose) {
        // Readout — big and bold; an empty entry reads as 0.
        Text(
            text = entry.ifEmpty { "0" },
            color = WarehouseTokens.stockInk,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.boxPadKey),
            style = MaterialTheme.typography.displaySmall.copy(fontWeight = FontWeight.W700),
        )
        listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9")).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs), verticalAlignment = Alignment.Top) {
                row.forEach { k ->
                    PadKey(k, Modifier.weight(1f)) {
                        // The length check runs before the append, so "12345" can take one more
                        // digit and then further taps are ignored. trimStart strips any leading
                        // zeros from the result.
                        if (entry.length < 6) entry = (entry + k).trimStart('0')
                    }
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs), verticalAlignment = Alignment.Top) {
            // Backspace on an empty entry leaves it empty.
            PadKey("⌫", Modifier.weight(1f)) { entry = entry.dropLast(1) }
            // Zero is only appended after another digit, so it cannot lead. For example, "5"
            // becomes "50", while an empty entry ignores the tap.
            PadKey("0", Modifier.weight(1f)) { if (entry.isNotEmpty() && entry.length < 6) entry += "0" }
            // An empty entry reports 0. Six digits at most means the largest value is 999999,
            // which always fits in an Int.
            Button(
                onClick = { onDone(entry.toIntOrNull() ?: 0) },
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = Dimens.boxPadKey),
            ) { Text("OK", style = MaterialTheme.typography.titleSmall) }
        }
    }
}

/**
 * A keypad key at least Dimens.boxPadKey tall, with Dimens.boxNoPad content padding, stretched by
 * the weight its row gives it.
 */
@Composable
private fun PadKey(
    label: String,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    OutlinedButton(onClick, modifier = modifier.heightIn(min = Dimens.boxPadKey), contentPadding = PaddingValues(Dimens.boxNoPad)) {
        Text(label, modifier = Modifier, style = MaterialTheme.typography.titleLarge)
    }
}

/** The ⋯ more sheet — each row fires its own action. */
@Composable
fun BoxMoreSheet(
    a: BoxActions,
    canN: Boolean,
    nOn: Boolean,
    onClose: () -> Unit,
) {
    // Rows always appear in this order: new box, N, N off, queue. The middle two are shown only
    // when their flags are set.
    BoxSheetFrame(title = stringResource(R.string.bx_more_title), onClose = onClose) {
        MoreRow(stringResource(R.string.bx_more_new)) { a.onNewBox() }
        // This row does not act directly. It asks the caller to open the QtyN sheet.
        if (canN) MoreRow(stringResource(R.string.bx_more_n)) { a.onSheet(BoxSheet.QtyN) }
        if (nOn) MoreRow(stringResource(R.string.bx_more_n_off)) { a.onResetN() }
        MoreRow(stringResource(R.string.bx_more_queue)) { a.onQueue() }
    }
}

/**
 * A full-width action button with the same minimum height as the keypad keys.
 */
@Composable
private fun MoreRow(
    text: String,
    onClick: () -> Unit,
) {
    OutlinedButton(onClick, modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.boxPadKey)) {
        Text(text, style = MaterialTheme.typography.titleSmall)
    }
}
