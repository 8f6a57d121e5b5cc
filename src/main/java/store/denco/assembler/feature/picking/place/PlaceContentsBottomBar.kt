/*
 * Builds the bottom dock and header title of the picking place step from a single UiState
 * snapshot, passing scans, manual entries, takes, not-found reports and cart clears back up
 * through callbacks. PlaceBottomBar works out the box route first, and that result decides what
 * the dock shows. With a box route, a take row appears for the open product line. Without one, an
 * outcome banner and possibly a scan hint appear, and the scan input always sits at the bottom.
 * PlaceScanHint picks its prompt by checking conditions in priority order. The Outcome helpers
 * turn a verdict level into the banner's tone, icon and live-region mode, and PlaceHeaderTitle
 * pairs a mode title with the cart chip.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material.icons.outlined.ReportProblem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import store.denco.assembler.R
import store.denco.assembler.feature.picking.cart.CartChip
import store.denco.assembler.ui.component.ActionButton
import store.denco.assembler.ui.component.ActionSpec
import store.denco.assembler.ui.component.CollapsibleScanInput
import store.denco.assembler.ui.component.OutcomeTone
import store.denco.assembler.ui.component.ScanOutcomeBanner
import store.denco.assembler.ui.component.ThumbZone
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Tag set on the thumb zone below so UI tests can locate the dock's scan area.
 */
const val PLACE_THUMB_TAG = "place_thumb_zone"

/**
 * The shared place bottom bar: the box-take row of the active box on top, the outcome
 * banner while no box route is shown, and the thumb zone with the scan input below.
 */
@Composable
fun PlaceBottomBar(
    state: UiState,
    onScan: (String) -> Unit,
    onManual: (String) -> Unit,
    subscribeToBus: Boolean,
    /** Whether the manual search is open; handed to the scan input on this screen. */
    manualOpen: Boolean,
    /** Takes the given item from the active box. */
    onTake: (String) -> Unit = {},
    /** Reports the given item as not found in the active box. */
    onNotFound: (String) -> Unit = {},
) {
    // This route decides three things below: the take row needs it non-empty, while both the
    // banner and the scan hint need it empty.
    val box = state.boxRoute()
    val hasBox = box.isNotEmpty()
    // The open product line of the active box; a closed line has nothing left to take.
    val takeRow = if (hasBox) {
        // Either an unresolved active box or a missing product row yields null, and the take row
        // is then omitted entirely.
        state.effectiveActiveBox(box)
            ?.let { it.activeProductRow(state) }
            ?.takeIf { it.closedQty == null }
    } else {
        null
    }
    Column {
        // The row exists only for a resolved box whose line has a null closedQty.
        if (takeRow != null) {
            PlaceBoxTakeRow(
                row = takeRow,
                picked = state.pickedOf(takeRow.itemId),
                onTake = onTake,
                onNotFound = onNotFound,
            )
        }
        // Read once so the banner and the scan hint test the same verdict text.
        val text = state.outcome?.text
        // Example: loading with no outcome shows the banner with the reading notice; not loading
        // with no outcome shows no banner. The banner is also marked busy while a write is pending
        // (writingId set), not just while loading.
        if (box.isEmpty() && (text != null || state.loading)) {
            // While loading with no verdict yet, the banner shows the reading notice.
            ScanOutcomeBanner(
                text = if (state.loading && text == null) {
                    // In the other branch the text is never null, because reaching the banner
                    // without loading requires non-null text. While loading, an existing verdict
                    // text wins over the reading notice.
                    stringResource(R.string.pick_place_reading)
                } else {
                    text
                },
                tone = state.outcome.tone(),
                detail = state.outcome?.detail,
                titleMaxLines = 2,
                detailMaxLines = 2,
                icon = state.outcome.icon(),
                liveRegion = state.outcome.region(),
                busy = state.loading || state.writingId != null,
            )
        }
        // The scan input is always rendered, whatever the box or banner state.
        ThumbZone(Modifier.testTag(PLACE_THUMB_TAG)) {
            // The two branches differ only here: a hint may appear, and the input follows
            // manualOpen.
            if (state.fromHere) {
                // The hint only shows while nothing else speaks in the dock.
                if (!hasBox && !manualOpen &&
                    text == null && !state.loading
                ) {
                    // Example: no box, search closed, no verdict and not loading shows the hint
                    // above the input; any of these being true hides it.
                    PlaceScanHint(state)
                }
                CollapsibleScanInput(
                    label = stringResource(R.string.scan_target_sku_or_bin),
                    enabled = true,
                    onScan = onScan,
                    onManual = onManual,
                    submitLabel = stringResource(R.string.pick_search_in_list),
                    subscribeToBus = subscribeToBus,
                    expanded = manualOpen,
                )
            } else {
                // No expanded argument is passed, so manualOpen has no effect in this branch and
                // the input keeps its own default.
                CollapsibleScanInput(
                    label = stringResource(R.string.scan_target_sku_or_bin),
                    enabled = true,
                    onScan = onScan,
                    onManual = onManual,
                    submitLabel = stringResource(R.string.pick_search_in_list),
                    subscribeToBus = subscribeToBus,
                )
            }
        }
    }
}

/** Take action for the active box's line, or "not found" when nothing was picked. */
@Composable
private fun PlaceBoxTakeRow(
    row: PlaceRow,
    picked: Int,
    onTake: (String) -> Unit,
    onNotFound: (String) -> Unit,
) {
    // Holds exactly one full-width button, so the chosen action always spans the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.SpaceMd, vertical = Dimens.SpaceXs),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSm),
    ) {
        // A positive picked count offers the filled take button with the count in its label, for
        // example 3 shows the take label formatted with 3. A count of zero or below offers the
        // outlined not-found action instead.
        if (picked > 0) {
            ActionButton(
                ActionSpec(
                    stringResource(R.string.pick_place_box_take_button, picked),
                    ActionSpec.Kind.Filled,
                    onClick = { onTake(row.itemId) },
                ),
                Modifier
                    .weight(1f)
                    .heightIn(min = Dimens.TargetStep),
            )
        } else {
            // Both actions report the same itemId, so the caller tells them apart by callback
            // alone.
            ActionButton(
                ActionSpec(
                    stringResource(R.string.pick_place_box_not_found_button),
                    ActionSpec.Kind.Outlined,
                    onClick = { onNotFound(row.itemId) },
                ),
                Modifier
                    .weight(1f)
                    .heightIn(min = Dimens.TargetStep),
            )
        }
    }
}

/** What to point at to continue, depending on the current place. */
@Composable
private fun PlaceScanHint(state: UiState) {
    // The first matching branch wins. Example: with awaitingScan true and a cart view set, the
    // keyboard hint shows and the cart hint does not.
    val (icon, title, detail) = when {
        // The label could not be read: suggest entering the code by hand.
        state.awaitingScan -> Triple(
            Icons.Outlined.Keyboard,
            stringResource(R.string.pick_place_label_unreadable_title),
            stringResource(R.string.pick_place_label_unreadable_detail),
        )
        // The detail names the cart code so the picker keeps placing into that cart.
        state.cartView != null -> Triple(
            Icons.Filled.QrCodeScanner,
            stringResource(R.string.pick_place_hint_scan_place),
            stringResource(R.string.pick_place_hint_keep_placing_in, state.cartView.code),
        )
        // Nothing to place here: point at another place.
        state.demand.isEmpty() -> Triple(
            Icons.Filled.QrCodeScanner,
            stringResource(R.string.pick_place_hint_scan_other_place),
            stringResource(R.string.pick_place_hint_choose_from_list),
        )
        else -> {
            // Reached only when there is no pending label, no cart view and some demand.
            val node = state.tree
            // Racks and levels ask for a bin; locations and boxes ask for the item code.
            when {
                // Checked before the location and box cases, so a rack or level node always asks
                // for a bin.
                node != null && (node.kind == "rack" || node.kind == "level") -> Triple(
                    Icons.Filled.QrCodeScanner,
                    stringResource(R.string.scan_prompt_bin),
                    stringResource(R.string.pick_place_hint_tap_in_list),
                )
                // Locations and BOX handling units give the same prompt, but they are matched on
                // different fields, kind and huType.
                state.tree?.kind == "location" -> Triple(
                    Icons.Filled.QrCodeScanner,
                    stringResource(R.string.scan_prompt_sku),
                    stringResource(R.string.pick_place_hint_each_unit_scan),
                )
                // A node whose kind is neither rack, level nor location, or no node at all, falls
                // through here or to the generic prompt below.
                state.tree?.huType == "BOX" -> Triple(
                    Icons.Filled.QrCodeScanner,
                    stringResource(R.string.scan_prompt_sku),
                    stringResource(R.string.pick_place_hint_each_unit_scan),
                )
                else -> Triple(
                    Icons.Filled.QrCodeScanner,
                    stringResource(R.string.pick_place_hint_scan_box_or_item),
                    stringResource(R.string.pick_place_hint_pick_from_list),
                )
            }
        }
    }
    // Minimum height TargetEdge keeps the hint a steady size whether the texts take one line or
    // two.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.TargetEdge)
            .padding(horizontal = Dimens.SpaceMd, vertical = Dimens.SpaceXs),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(Dimens.PlaceNodeIcon)
                .background(
                    WarehouseTokens.stockAccentSubtle,
                    RoundedCornerShape(Dimens.PlaceNodeIconRadius),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // No content description, because the title and detail beside it already carry the
            // meaning.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(Dimens.IconInline),
                tint = WarehouseTokens.stockAccent,
            )
        }
        // fill = false lets the text column shrink to its content while still giving way to the
        // icon box.
        Column(Modifier.weight(1f, fill = false)) {
            Text(
                title,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.W700),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                detail,
                style = MaterialTheme.typography.bodyMedium,
                color = WarehouseTokens.stockInkSecondary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Null outcomes and the Info level both fall to the else branch, giving a neutral tone.
 */
private fun Outcome?.tone(): OutcomeTone = when (this?.level) {
    Outcome.Level.Ok -> OutcomeTone.Ok
    Outcome.Level.Warn -> OutcomeTone.Warn
    Outcome.Level.Refuse -> OutcomeTone.Error
    else -> OutcomeTone.Neutral
}

/**
 * Matches every level plus null, so a missing outcome gives no icon, and Warn and Refuse share one
 * problem icon.
 */
private fun Outcome?.icon(): ImageVector? = when (this?.level) {
    null -> null
    Outcome.Level.Ok -> Icons.Filled.CheckCircle
    Outcome.Level.Warn, Outcome.Level.Refuse -> Icons.Outlined.ReportProblem
    Outcome.Level.Info -> Icons.Filled.QrCodeScanner
}

// Refusals are announced assertively; every other verdict uses the polite region.
private fun Outcome?.region(): LiveRegionMode =
    if (this?.level == Outcome.Level.Refuse) {
        LiveRegionMode.Assertive
    } else {
        LiveRegionMode.Polite
    }

/**
 * Header for the place step. In dense mode the title text is empty, so only the cart chip carries
 * information. Otherwise the place-mode title shows when a cart code exists and no scan is
 * awaited, and the scope title shows in every other case.
 */
@Composable
fun PlaceHeaderTitle(
    state: UiState,
    dense: Boolean,
    /** Called from the cart chip to clear the cart. */
    onClearCart: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = when {
                dense -> ""
                !state.awaitingScan && state.cartCode != null ->
                    stringResource(R.string.pick_mode_place)
                else -> stringResource(R.string.pick_scope_title)
            },
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.W700),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // weight with fill = false lets the chip shrink or ellipsize in the space left by the
        // title instead of pushing it out. The chip receives the raw cart code, including null.
        CartChip(
            code = state.cartCode,
            onClear = onClearCart,
            modifier = Modifier
                .weight(1f, fill = false)
                .padding(start = Dimens.SpaceXxs)
                .testTag("place_cart_chip"),
        )
    }
}
