/*
 * Draws one product's demand row on a picking place as a Compose card. Colours, quantity text and
 * a situation mark are chosen from whether the line is closed, partly picked or under the cursor.
 * Values are worked out first from the PlaceRow and the picked count, then drawn in stacked tiers:
 * photo with article and size, name, barcode tier, quantity with stock, mark, a no-barcode button,
 * a demand-lines caption, and either take buttons or an in-progress surface. The children are
 * hidden from accessibility and replaced by one description built from the same strings. The
 * caller owns all state and only receives click callbacks.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceDemandDto
import store.denco.assembler.feature.picking.component.HeadTailText
import store.denco.assembler.feature.picking.component.PickPhotoSlot
import store.denco.assembler.feature.picking.component.SizeLine
import store.denco.assembler.feature.picking.component.articleTailStart
import store.denco.assembler.feature.picking.productNameTag
import store.denco.assembler.feature.picking.ui.PickingDimens
import store.denco.assembler.ui.WidthClass
import store.denco.assembler.ui.component.ActionButton
import store.denco.assembler.ui.component.ActionSpec
import store.denco.assembler.ui.currentWidthClass
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.pickDoneContainer
import store.denco.assembler.ui.theme.pickDoneInk
import store.denco.assembler.ui.theme.pickPartialContainer
import store.denco.assembler.ui.theme.pickPartialInk
import store.denco.assembler.ui.theme.tnum

// Line height of the critical quantity, relative to its font size.
private const val CRITICAL_LINE_HEIGHT = 1.33f
/**
 * Used as maxLines for the product-name text below.
 */
private const val NAME_MAX_LINES = 3

/**
 * One product's demand row on a place: photo, article and size, the quantity to take, on-hand stock
 * and the row's situation mark. The whole block is read as one content description.
 *
 * The mark depends on the line state:
 *  - closed line → shortfall left after closing, if any.
 *  - line from the list → not-listed mark.
 *  - empty shelf → empty-shelf mark.
 *  - on hand below required → shortfall mark.
 */
@Composable
fun PlaceDemandRow(
    row: PlaceRow,
    cursor: Boolean,
    /** Code whose last four characters go into the content description; `null` when absent. */
    proof: String? = null,
    /** Shows the take buttons (unless the line is closed). */
    organ: Boolean,
    /** Shows the in-progress surface instead of the take buttons. */
    writing: Boolean,
    /** Units already picked on this line (0 = nothing yet). */
    picked: Int = 0,
    onClick: () -> Unit,
    onTake: () -> Unit,
    onTakeRest: () -> Unit = {},
    onUndo: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // A row without demand emits no UI at all; the early return leaves the composable before
    // anything is laid out.
    val demand = row.demand ?: return
    // A line counts as closed whenever closedQty is present, even when it is 0.
    val closed = row.closedQty != null
    // The cursor alone does not make a row active: closed rows never expand into the detailed
    // layout.
    val active = cursor && !closed
    // Only open lines can be half picked, so a closed line with a leftover picked count still gets
    // done styling.
    val halfPicked = picked > 0 && !closed
    // Order matters: closed is checked before halfPicked, so done colours win over partial ones.
    val container =
        when {
            closed -> pickDoneContainer
            halfPicked -> pickPartialContainer
            else -> MaterialTheme.colorScheme.primaryContainer
        }
    // Text colour is chosen by the same cases as the container so ink and background always form a
    // matching pair.
    val onColor =
        when {
            closed -> pickDoneInk
            halfPicked -> pickPartialInk
            else -> MaterialTheme.colorScheme.onPrimaryContainer
        }
    val widthClass = currentWidthClass()
    val isPhone = widthClass == WidthClass.Compact
    // Phones always use the identity-row photo size; on wider screens the active row gets the
    // larger card size and the rest use the queue size.
    val photoSize = if (isPhone) Dimens.photoIdentityRow else if (active) Dimens.photoCardTablet else Dimens.photoQueue

    // Article falls back to the SKU code; size is dropped when blank or repeating the code or article.
    val article = row.baseArticle?.takeUnless { it.isBlank() } ?: row.skuCode
    // Null when variantToken is null, blank, equal to skuCode or equal to the resolved article, so
    // the same code is never printed twice.
    val size = row.variantToken?.takeUnless { it.isBlank() || it == row.skuCode || it == article }

    val qtyText =
        when {
            // closed already implies closedQty is non-null, so the 0 fallback only satisfies the
            // type.
            closed -> stringResource(R.string.pick_place_qty_collected, row.closedQty ?: 0)
            halfPicked -> stringResource(R.string.pick_place_qty_picked_of, picked, demand.qtyRequired)
            else -> stringResource(R.string.pick_place_box_take, demand.qtyRequired)
        }

    // Required 5 with 3 on hand gives 2; a surplus gives a negative value, which never triggers
    // the shortfall styling.
    val deficit = demand.qtyRequired - row.qtyOnHand
    // Required 5 and closed with 4 gives 1 unit still short; this is only read in the closed
    // branch of the mark.
    val remaining = demand.qtyRequired - (row.closedQty ?: 0)
    // Clamped at zero: picking 7 of 5 gives 0, which hides the take-rest button.
    val pickLeft = (demand.qtyRequired - picked).coerceAtLeast(0)
    // The first matching case wins. A closed line shows only its post-close shortfall, fromList
    // outranks the empty shelf, and the empty shelf outranks a shortfall. For example, 0 on hand
    // against 3 required has a deficit of 3 but shows the empty-shelf mark.
    val situation: String? =
        when {
            closed -> if (remaining > 0) stringResource(R.string.pick_place_mark_shortfall_closed, remaining) else null
            row.fromList -> stringResource(R.string.pick_place_mark_not_listed)
            row.qtyOnHand <= 0 -> stringResource(R.string.pick_place_mark_empty_shelf)
            deficit > 0 -> stringResource(R.string.pick_place_mark_shortfall, deficit)
            else -> null
        }
    // Compact partial: stock moves to its own tier below the quantities.
    val partialPhone = halfPicked && isPhone
    // Used both in the visible name slot and in the content description when another picker closed
    // the line.
    val collectorName = stringResource(R.string.pick_flow_colleague_taking)
    // Becomes ", " plus closedAt, or an empty string when there is no close time.
    val collectorStamp = row.closedAt?.let { ", $it" }.orEmpty()
    // Visible name text. The content description below still uses the real product name.
    val product =
        if (row.closedByOther) {
            "$collectorName$collectorStamp" // collectorStamp already has ", <time>"
        } else {
            row.productName
        }

    // Parts of the whole-row content description.
    val context = LocalContext.current
    // The last four characters of proof go in, or the whole string if it is shorter. Null yields
    // an empty string, so nothing is appended.
    val code = proof?.takeLast(4)?.let { stringResource(R.string.pick_place_desc_code, it) }.orEmpty()
    // Concatenated straight after the product name with no separator added here.
    val onHand = stringResource(R.string.pick_place_desc_lies, row.qtyOnHand)
    val owner = stringResource(R.string.pick_place_desc_owner, row.ownerName)
    // Only lines counts above one add a caption; one line or fewer adds nothing.
    val demandLines =
        if (demand.demandLines > 1) {
            ", " + demandCaption(context, demand.demandLines)
        } else {
            ""
        }
    val frameBase =
        modifier
            .fillMaxWidth()
            .heightIn(min = ROW_DEMAND)
            .background(container, RoundedCornerShape(Dimens.radiusMd))
    // Closed rows are not clickable, so onClick never fires for them from the row itself.
    val frame =
        frameBase
            .cursorFrame(cursor)
            .then(if (!closed) Modifier.clickable(onClick = onClick) else Modifier)
    // Owner is read, or the colleague's stamp when the line was closed by another picker.
    Column(
        modifier =
            frame.clearAndSetSemantics {
                // Separators are added only when the optional part exists, so the description
                // never holds empty ", " gaps.
                val sizeWord = if (size != null) ", $size" else ""
                val situationWord = if (situation != null) ", $situation" else ""
                // Reading order: quantity, code tail, article and size, product name, stock, mark,
                // demand lines, then the colleague stamp or the owner.
                contentDescription =
                    "$qtyText$code, $article$sizeWord, ${row.productName}" +
                        onHand + situationWord +
                        demandLines + (if (row.closedByOther) ", $collectorName$collectorStamp" else owner)
            },
    ) {
        // Width is capped so content does not stretch across wide screens, while the outer frame
        // still fills the width.
        Column(
            modifier =
                Modifier
                    .widthIn(max = Dimens.contentMaxWidthList)
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXxs),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm), verticalAlignment = Alignment.Top) {
                PickPhotoSlot(row.imageUrl, photoSize, onColor)
                Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs)) {
                    // The article is split at articleTailStart: the head is drawn at normal weight
                    // and the tail in semibold.
                    HeadTailText(
                        s = article,
                        tailStart = articleTailStart(article),
                        headStyle = MaterialTheme.typography.titleMedium.copy(color = onColor, fontWeight = FontWeight.W400),
                        tailStyle = MaterialTheme.typography.titleMedium.copy(color = onColor, fontWeight = FontWeight.W600),
                        modifier = Modifier.fillMaxWidth(),
                        headMaxLines = 2, // long article wraps to two lines
                    )
                    // Only the active row uses SizeLine, which also receives skuCode; other rows
                    // show the size as one clipped line.
                    if (active && size != null) {
                        SizeLine(size, row.skuCode, MaterialTheme.typography.titleMedium.copy(color = onColor, fontWeight = FontWeight.W600), onColor)
                    } else if (size != null) {
                        Text(
                            text = size,
                            style = MaterialTheme.typography.titleMedium.copy(color = onColor, fontWeight = FontWeight.W600),
                            maxLines = 1,
                            softWrap = false,
                            overflow = TextOverflow.Clip,
                        )
                    }
                }
            }
            // The name tier appears only on the active row or when a colleague's stamp must be
            // shown.
            if (active || row.closedByOther) {
                // productNameTag is told the text is not a product name when it holds the
                // colleague stamp.
                Text(
                    text = product,
                    style = MaterialTheme.typography.bodyMedium,
                    color = onColor,
                    modifier = Modifier.fillMaxWidth().productNameTag(isProductName = !row.closedByOther),
                    maxLines = NAME_MAX_LINES,
                    softWrap = false,
                    overflow = TextOverflow.Clip,
                )
            }
            if (active) {
                // Barcode details are shown only for the active row.
                PlaceBarcodeTier(row, onColor)
            }
            // Quantity to take and on-hand stock on one tier.
            TierRow(
                left = {
                    // On a wide active row the quantity is the critical number.
                    val hero =
                        if (active && !isPhone) {
                            // The font size comes from the width class, and the line height is
                            // 1.33 times it, so larger classes scale both together.
                            val claim = PickingDimens.criticalNumber(widthClass)
                            MaterialTheme.typography.headlineSmall.tnum().copy(
                                fontSize = claim,
                                lineHeight = claim * CRITICAL_LINE_HEIGHT,
                            )
                        } else {
                            MaterialTheme.typography.headlineSmall.tnum()
                        }
                    Text(text = qtyText, style = hero, color = onColor, maxLines = 1, softWrap = false, overflow = TextOverflow.Clip)
                },
                right = {
                    // Compact partial: stock goes on its own tier below.
                    if (!partialPhone) {
                        // Stock turns to partial ink and semibold when there is a shortfall on an
                        // open line.
                        Text(
                            text = stringResource(R.string.pcard_have, row.qtyOnHand),
                            style = MaterialTheme.typography.bodyMedium.tnum(),
                            color = if (deficit > 0 && !closed) pickPartialInk else onColor,
                            fontWeight = if (deficit > 0 && !closed) FontWeight.W600 else null,
                            maxLines = 1,
                            softWrap = false,
                            overflow = TextOverflow.Clip,
                        )
                    }
                },
            )
            // The situation chip always uses partial colours, whatever the row's own container
            // colour.
            if (situation != null) {
                Text(
                    text = situation,
                    style = MaterialTheme.typography.titleMedium.tnum(),
                    color = pickPartialInk,
                    modifier =
                        Modifier
                            .background(pickPartialContainer, RoundedCornerShape(Dimens.radiusSm))
                            .padding(horizontal = Dimens.spaceSm),
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Clip,
                )
            }
            // On a half-picked phone row, stock moves to this tier. halfPicked already excludes
            // closed lines, so only the deficit is checked.
            if (partialPhone) {
                Text(
                    text = stringResource(R.string.pick_place_stock_own_tier, row.qtyOnHand),
                    style = MaterialTheme.typography.bodyMedium.tnum(),
                    color = onColor,
                    fontWeight = if (deficit > 0) FontWeight.W600 else null,
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Clip,
                )
            }
            // Item without a barcode: the row offers its own take button.
            if (!closed && row.demand != null && !row.hasBarcode) {
                // The label differs for a first take and a further take; both pass 1 as the
                // quantity. The button calls the same onClick as the row.
                val noCodeLabel =
                    if (picked > 0) {
                        stringResource(R.string.pick_place_no_barcode_more, 1)
                    } else {
                        stringResource(R.string.pick_place_no_barcode_first, 1)
                    }
                ActionButton(
                    action = ActionSpec(noCodeLabel, ActionSpec.Kind.Filled, onClick = onClick),
                    Modifier.fillMaxWidth().heightIn(min = Dimens.targetStep),
                )
            }
            // Demand lines caption only when there is more than one line.
            if (active && demand.demandLines > 1) {
                // The visible counterpart of the demand-lines part of the description, shown only
                // on the active row.
                Text(
                    text = demandCaption(context, demand.demandLines),
                    style = MaterialTheme.typography.bodySmall.tnum(),
                    color = onColor,
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Clip,
                )
            }
            when {
                // The in-progress surface takes precedence and replaces the take buttons even when
                // organ is set.
                writing -> {
                    Surface(modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetStep), shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.surfaceVariant) {
                        Text(stringResource(R.string.pick_place_taken_in_app), style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(Dimens.spaceXs))
                    }
                }
                organ && !closed -> {
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                    ) {
                        // Undo appears only once at least one unit has been picked.
                        if (picked > 0) {
                            ActionButton(
                                action = ActionSpec("\u22121", ActionSpec.Kind.Outlined, onClick = onUndo),
                                Modifier.heightIn(min = Dimens.targetStep),
                            )
                        }
                        // Shows the units still to take. For example, required 5 with 2 picked
                        // gives 3; it is hidden before any pick and once the requirement is met.
                        if (pickLeft > 0 && picked > 0) {
                            ActionButton(
                                action = ActionSpec(stringResource(R.string.pick_flow_took_more, pickLeft), ActionSpec.Kind.Outlined, onClick = onTakeRest),
                                Modifier.heightIn(min = Dimens.targetStep),
                            )
                        }
                        // The label shows the picked count once picking has started and the
                        // required quantity before that. For example, 0 picked of 4 shows 4, and 2
                        // picked shows 2.
                        ActionButton(
                            action = ActionSpec(stringResource(R.string.pick_place_take_label, if (picked > 0) picked else demand.qtyRequired), ActionSpec.Kind.Filled, onClick = onTake),
                            Modifier.fillMaxWidth().heightIn(min = Dimens.targetStep),
                        )
                    }
                }
            }
        }
    }
}
