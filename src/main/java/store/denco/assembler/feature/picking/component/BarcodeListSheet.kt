/*
 * Builds a sheet listing every barcode of a pick row inside PickSheetScaffold under the
 * all-barcodes title. BarcodeListSheet puts barcodePrimary ahead of row.barcodes, cleans and
 * dedups the merged list, then shows either one empty-state message or a LazyColumn of BarcodeRow
 * entries. Only the entry at index 0 gets the badge and heavier weight, so the merge order decides
 * which code is marked. The string helpers take a Context, so they can be called anywhere one is
 * available, not only during composition.
 */
package store.denco.assembler.feature.picking.component

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * 全バーコード一覧シート。
 *
 * 主＝最初の 1 件は上部に「主」カテゴリバッジを付ける。
 */

private val CODE_LIST_MIN_HEIGHT = Dimens.barcodeListMinHeight

/**
 * A code row is never shorter than this, so rows without the badge still keep this height.
 */
private val CODE_ROW_MIN_HEIGHT = PrimitiveTokens.spacing10

private val PRIMARY_BADGE_LINE_HEIGHT = Dimens.badgeRow

/**
 * Resolves the empty-state message, which BarcodeListSheet shows when no non-blank code is left
 * after trimming.
 */
fun noBarcodeText(context: Context): String =
    context.getString(R.string.pick_ui_no_barcode_text)

fun noBarcodeTier(context: Context): String =
    context.getString(R.string.pick_ui_no_barcode_tier)

/**
 * Badge text that BarcodeRow shows only above the code at index 0.
 */
fun primaryBadge(context: Context): String =
    context.getString(R.string.pick_ui_primary_badge)

@Composable
fun BarcodeListSheet(row: MobilePickRowDto, onDismiss: () -> Unit) {
    // 前後の空白を除き、空の値を捨て、同じ値が 2 回並ばないよう値の単位で重複排除する。
    val primary = row.barcodePrimary
    // barcodePrimary is placed before barcodes, so if it is also listed, distinct keeps it
    // first. For example, [" A", "A", ""] plus "B" gives ["B", "A"].
    val codes = (listOfNotNull(primary) + row.barcodes)
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .distinct()
    // The content lambda below runs inside the scaffold, which also gets the row and onDismiss;
    // codes is recomputed from the row each time this function recomposes.
    PickSheetScaffold(
        row = row,
        fact = stringResource(R.string.pick_ui_all_barcodes),
        onDismiss = onDismiss,
    ) {
        // The list is empty when barcodePrimary is null or blank and every entry of barcodes is
        // blank, or barcodes is empty.
        if (codes.isEmpty()) {
            Text(
                text = noBarcodeText(LocalContext.current),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxWidth().heightIn(min = CODE_LIST_MIN_HEIGHT),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
            ) {
                // Using the code itself as the key works only because distinct() above leaves no
                // duplicates, since LazyColumn rejects repeated keys. Each item after the first
                // draws its own divider on top, so n codes give n - 1 dividers; for example, three
                // codes give two.
                itemsIndexed(codes, key = { _, code -> code }) { index, code ->
                    if (index > 0) HorizontalDivider()
                    // The badge goes to whichever code ends up first after dedup, which is
                    // barcodePrimary when it is non-blank.
                    BarcodeRow(code = code, primary = index == 0)
                }
            }
        }
    }
}

/**
 * 1 バーコード行。主（最初の 1 件）は上部に「主」カテゴリバッジを付け、コード本体に
 * primary weight を乗せる。
 */
@Composable
private fun BarcodeRow(code: String, primary: Boolean) {
    // heightIn sets only a floor, so the primary row grows taller because the badge Text stacks
    // above the code with spaceXxs between them.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = CODE_ROW_MIN_HEIGHT)
            .padding(vertical = Dimens.spaceXxs),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
    ) {
        if (primary) {
            Text(
                text = primaryBadge(LocalContext.current),
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier
                    .clip(RoundedCornerShape(Dimens.radiusSm))
                    .background(MaterialTheme.colorScheme.primaryContainer)
                    .padding(horizontal = Dimens.spaceXs, vertical = Dimens.spaceXxs),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                maxLines = 1,
            )
        }
        // With maxLines = 1 and TextOverflow.Clip, a code wider than the sheet is cut off at the
        // edge with no ellipsis.
        Text(
            text = code,
            style = MaterialTheme.typography.headlineSmall.tnum().copy(
                fontWeight = if (primary) FontWeight.W600 else FontWeight.W500,
            ),
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Clip,
        )
    }
}
