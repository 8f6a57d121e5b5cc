package store.denco.assembler.feature.picking.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowForward
import androidx.compose.material.icons.rounded.RemoveCircleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.feature.picking.ScanNotice
import store.denco.assembler.feature.picking.hereOrdered
import store.denco.assembler.feature.picking.productNameTag
import store.denco.assembler.ui.WidthClass
import store.denco.assembler.ui.component.ActionButton
import store.denco.assembler.ui.component.ActionSpec
import store.denco.assembler.ui.currentWidthClass
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Test tag on the bordered card of the active stop (the card itself, not the surrounding block).
 */
const val ACTIVE_CARD_TAG = "pick_active_card"

/**
 * Test tag on the whole active-stop column, which holds the awaiting-stock plate, the card, the
 * pack echo, the banner and the extra buttons.
 */
const val ACTIVE_BLOCK_TAG = "pick_active_block"

const val ACTIVE_ACTION_ROW_TAG = "pick_active_action_row"

/**
 * Test tag on the full-width outlined shortfall button, which appears only when a shortfall
 * handler is passed.
 */
const val PICK_SHORTFALL_CARD_TAG = "pick_shortfall_card"

/**
 * Test tag on the take-more action button, which appears only when a take-more spec is passed.
 */
const val PICK_TAKE_MORE_CARD_TAG = "pick_take_more_card"

/**
 * Width of the primary-coloured border that marks the active card as the cursor position.
 */
private val CURSOR_BORDER = PrimitiveTokens.spacing1

/**
 * Draws one stop in one of two forms: a compact clickable queue row when inactive, or an expanded
 * active block when active. The queue row ignores every parameter from pendingScan onward except
 * pendingScan itself. The active block uses lastPlace, pendingScan, notice, unconfirmed and
 * whether onShortfall is non-null only to build the step banner text.
 */
@Composable
fun PickStopRow(
    row: MobilePickRowDto,
    previousLocationCode: String?,
    previousContainerCode: String? = null,
    lastPlace: String? = null,
    active: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    pendingScan: Boolean = false,
    packEcho: String? = null,
    onShowBarcodes: () -> Unit = {},
    manualInputOpen: Boolean = false,
    notice: ScanNotice? = null,
    unconfirmed: Int = 0,
    onShortfall: (() -> Unit)? = null,
    takeMore: ActionSpec? = null,
) {
    // Compact width picks smaller photos in both forms and, together with large fonts, hides the
    // barcode tier.
    val compact = currentWidthClass() == WidthClass.Compact
    val container = stopContainer(row)
    stopInk(row)
    val context = LocalContext.current
    // Inactive stops take this branch and return early, so nothing after it applies to queue rows.
    if (!active) {
        // Order matters: clip comes before background and the clickable, so both the fill and the
        // ripple follow the rounded corners. heightIn comes before padding, so the minimum height
        // counts the padding.
        val rowModifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Dimens.radiusMd))
            .background(container)
            .stopStripe(row)
            .clickable(onClickLabel = stringResource(R.string.pick_ui_take_stop), onClick = onClick)
            .heightIn(min = Dimens.cardQueueMinHeight)
            .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXxs)
        Row(
            modifier = rowModifier,
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        ) {
            PickThumb(row.imageUrl, if (compact) Dimens.photoIdentityRow else Dimens.photoQueue)
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The previous location code goes to the where line so it can relate this stop to
                // the one before it.
                QueueWhere(row, previousLocationCode)
                QueueIdentity(row)
                // pendingScan reaches the queue row only through the name-and-outcome line.
                QueueNameAndOutcome(row, pendingScan)
            }
        }
        return
    }
    val density = LocalDensity.current
    // Large font on a compact screen: the barcode tier beside the quantity is left out.
    val bigFont = density.fontScale >= 1.3f && compact
    Column(
        modifier = modifier
            .fillMaxWidth()
            .testTag(ACTIVE_BLOCK_TAG),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The row still waits for stock: plate above the card.
        if (row.awaitsStock) {
            // The plate sits outside the bordered card, so the cursor border surrounds only the
            // card below.
            PickAwaitsPlate(Modifier.padding(bottom = Dimens.spaceXs))
        }
        // Merging descendants lets accessibility services read the card as one node. The test tag
        // is placed before the padding, so the tagged bounds include the padded area.
        val activeModifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Dimens.radiusSm))
            .background(container)
            .stopStripe(row)
            .border(CURSOR_BORDER, MaterialTheme.colorScheme.primary, RoundedCornerShape(Dimens.radiusSm))
            .semantics(mergeDescendants = true) {}
            .testTag(ACTIVE_CARD_TAG)
            .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXxs)
        Column(
            modifier = activeModifier,
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
            horizontalAlignment = Alignment.Start,
        ) {
            // An open manual-input panel switches the product name to its compact form, leaving
            // more room on screen.
            PickRow(
                row,
                photoSize = if (compact) Dimens.photoCardCompact else Dimens.photoCardTablet,
                onShowBarcodes = onShowBarcodes,
                nameCompact = manualInputOpen,
            )
            // Barcode tier takes the free width, the quantity capsule sits at the end.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // The weighted box is kept even when empty, so the quantity capsule stays pinned
                // to the end edge whether or not the tier shows.
                Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    // The tier needs both normal font sizing and a row that reports barcode-tier
                    // content.
                    if (!bigFont && row.hasBarcodeTier()) {
                        BarcodeTier(row, onShowBarcodes = onShowBarcodes)
                    }
                }
                // Shows the quantity ordered here against the units scanned so far for this row.
                PickQtyCapsule(row.hereOrdered(), row.scannedUnits)
            }
        }
        // Pack echo line, shown under the card.
        if (packEcho != null) {
            // The pack echo is clipped to a single line in tabular figures and muted to match the
            // row's colouring.
            Text(
                text = packEcho,
                style = tnum(MaterialTheme.typography.bodySmall),
                color = mutedInk(row),
                maxLines = 1,
                overflow = TextOverflow.Clip,
            )
        }
        // Step banner for the active stop.
        PickStepBanner(
            pickStepBanner(
                context,
                row,
                row.scannedUnits,
                lastPlace,
                pendingScan,
                notice,
                unconfirmed,
                onShortfall != null,
            )
        )
        // The take-more button renders only when a spec is given. Its label and action come
        // entirely from the spec.
        takeMore?.let { spec ->
            ActionButton(
                action = spec,
                modifier = Modifier
                    .padding(top = Dimens.spaceXxs)
                    .fillMaxWidth()
                    .testTag(PICK_TAKE_MORE_CARD_TAG),
            )
        }
        // Shortfall action, shown only when a handler is given.
        if (onShortfall != null) {
            // The height floor keeps the button at the secondary touch-target size, even with only
            // icons and a short label.
            OutlinedButton(
                onClick = onShortfall,
                modifier = Modifier
                    .padding(top = Dimens.spaceXxs)
                    .fillMaxWidth()
                    .heightIn(min = Dimens.targetSecondary)
                    .testTag(PICK_SHORTFALL_CARD_TAG),
                contentPadding = PaddingValues(horizontal = Dimens.spaceSm),
            ) {
                // Icons are decorative; the label carries the meaning.
                val glyph = Modifier.size(Dimens.iconInline).clearAndSetSemantics { }
                // Both glyphs have cleared semantics, so assistive technology announces only the
                // text label below.
                Icon(Icons.Rounded.RemoveCircleOutline, contentDescription = null, modifier = glyph)
                Icon(Icons.Rounded.ArrowForward, contentDescription = null, modifier = glyph)
                Spacer(Modifier.width(Dimens.spaceXs))
                Text(
                    stringResource(R.string.pick_shortfall_card),
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

/**
 * Shows a stop that is off the shelf as a non-clickable, neutral-coloured row. It lists the
 * reason, the product and the quantity to skip, and has no active form.
 */
@Composable
fun PickOffShelfRow(
    row: MobilePickRowDto,
    modifier: Modifier = Modifier,
) {
    val compact = currentWidthClass() == WidthClass.Compact
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Dimens.radiusMd))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
    ) {
        PickThumb(row.imageUrl, if (compact) Dimens.photoIdentityRow else Dimens.photoQueue)
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A null reason yields an empty first line rather than skipping the line.
            Text(
                text = row.offShelfReason.orEmpty(),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
                overflow = TextOverflow.Clip,
            )
            // A blank or null name falls back to the SKU code. The name tag flag is true only when
            // a real name is shown, so the tagged text is never just a code.
            Text(
                text = row.skuName?.takeIf { it.isNotBlank() } ?: row.skuCode.orEmpty(),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
                overflow = TextOverflow.Clip,
                modifier = Modifier.productNameTag(!row.skuName.isNullOrBlank()),
            )
            // The quantity is the amount ordered at this stop, formatted through the skip-quantity
            // string resource.
            Text(
                stringResource(R.string.remove_skip_qty, row.hereOrdered()),
                style = tnum(MaterialTheme.typography.bodyMedium),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Clip,
            )
        }
    }
}

/**
 * Target of the active stop: the place strip when the row has a placed target,
 * otherwise the where-block.
 */
@Composable
fun PickActiveTarget(
    row: MobilePickRowDto,
    previousLocationCode: String?,
    modifier: Modifier = Modifier,
    placeAccepted: Boolean = false,
) {
    // The rack label and the localised buffer-level label are handed to the row, which builds the
    // target from them. A null result means no target can be shown.
    val target = row.pickTarget(
        row.rackLabel,
        stringResource(R.string.pick_target_buffer_level),
    )
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A target alone is not enough: an unplaced place also falls through to the where-block.
        if (target != null && !row.isUnplacedPlace()) {
            // The strip needs the place-scan requirement and the container count, and is told
            // whether the place scan has already been accepted.
            PickTargetStrip(
                target = target,
                placeScanRequired = row.placeScanRequired,
                containersInPlace = row.containersInPlace,
                placeAccepted = placeAccepted,
            )
        } else {
            // The where-block gets the same accepted flag, so the acceptance state shows in both
            // layouts.
            WhereBlock(
                row,
                previousLocationCode,
                placeAccepted = placeAccepted,
            )
        }
    }
}
