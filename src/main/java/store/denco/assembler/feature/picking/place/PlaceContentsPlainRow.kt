/*
 * Renders one plain stock row of a place's contents: a photo slot beside a column of text tiers
 * for article, optional variant and owner. The displayed identity and variant token are derived
 * once at the top. Those same values feed both the visible tiers and one merged spoken
 * description. The cursor flag only reaches the row through the cursorFrame modifier.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import store.denco.assembler.R
import store.denco.assembler.feature.picking.component.HeadTailText
import store.denco.assembler.feature.picking.component.PickPhotoSlot
import store.denco.assembler.feature.picking.component.SizeLine
import store.denco.assembler.feature.picking.component.articleTailStart
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum

/** Plain item row — base article as primary identity, optional variant SizeLine, quantity on the right, owner name below. */
@Composable
internal fun PlacePlainRow(row: PlaceRow, cursor: Boolean) {
    val cs = MaterialTheme.colorScheme
    // A null or blank base article falls back to the SKU code, so the first tier is never empty
    // when skuCode is set. For example, baseArticle "  " shows skuCode.
    val base = row.baseArticle?.takeIf { it.isNotBlank() } ?: row.skuCode
    // Suppress the size line when the variant token is blank or exactly the base article or the SKU code;
    // show only a real per-variant token.
    val variantTok = row.variantToken?.takeIf { it.isNotBlank() && it != row.skuCode && it != base }
    // Resolved here because stringResource is composable and cannot be called inside the
    // non-composable semantics lambda below.
    val qtyPart = stringResource(R.string.pick_place_desc_plain, row.qtyOnHand, row.ownerName)
    // The padding follows cursorFrame in the modifier chain, so it insets the content inside
    // whatever that modifier applies.
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        modifier = Modifier.fillMaxWidth().heightIn(min = ROW_PLAIN).cursorFrame(cursor)
            .padding(horizontal = Dimens.spaceXs, vertical = Dimens.spaceXs)
            .clearAndSetSemantics {
                // With base "A100" and variant "42" this yields ", 42", so the description starts
                // "A100, 42" before qtyPart. Without a variant it adds nothing.
                val sizeSpoken = variantTok?.let { ", $it" } ?: ""
                // clearAndSetSemantics discards the children's own semantics, so the photo and
                // each text are not announced separately.
                contentDescription = "$base$sizeSpoken$qtyPart"
            },
    ) {
        PickPhotoSlot(url = row.imageUrl, size = Dimens.photoIdentityRow, ink = cs.onSurface)
        // fillMaxWidth here takes the width left after the photo and the spacing.
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs), horizontalAlignment = Alignment.Start) {
            // Tier 1: base article (primary identity), quantity on the right.
            TierRow(
                {
                    // articleTailStart picks where base splits, and the tail part is drawn
                    // semibold. weight with fill = false lets long articles shrink and wrap up to
                    // three head lines, leaving room for the single-line clipped quantity.
                    HeadTailText(
                        s = base,
                        tailStart = articleTailStart(base),
                        headStyle = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Normal, color = cs.onSurface),
                        tailStyle = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold, color = cs.onSurface),
                        modifier = Modifier.weight(1f, fill = false),
                        headMaxLines = 3,
                    )
                },
                { Text(text = stringResource(R.string.remove_skip_qty, row.qtyOnHand), style = MaterialTheme.typography.titleMedium.tnum(), color = cs.onSurface, maxLines = 1, overflow = TextOverflow.Clip) },
            )
            // Tier 2: variant token (head…tail) · dim SKU code (tail) — optional.
            if (variantTok != null) {
                // SizeLine only runs when the token survived the filter above, and it also gets
                // skuCode for its dim tail.
                SizeLine(
                    token = variantTok,
                    skuCode = row.skuCode,
                    value = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold, color = cs.onSurface),
                    labelInk = cs.onSurfaceVariant,
                )
            }
            // Tier 3: owner name, ellipsized, up to 3 lines.
            Text(text = row.ownerName, style = MaterialTheme.typography.bodyMedium, color = cs.onSurfaceVariant, maxLines = 3, overflow = TextOverflow.Ellipsis)
        }
    }
}
