/*
 * Renders the summary shown after a placement batch: a header bar, a scrollable body and a fixed
 * bottom panel. PlaceDoneScreen reads the finished entries from RzPlaceDoneState and totals their
 * units. It splits them by carryTo into a packing list grouped by SKU code and an order-box list
 * with one row per entry. Failed writes appear first as an alert whose caption triggers
 * actions.retryFailed. The bottom button starts a session on the spot returned by nextSpot(ui) and
 * only then navigates to the spots list, while CarryLabel supplies the icon-and-caption header
 * above each of the two lists.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBar
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzNotice
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.rzPalette

// Summary after placement: placed units, items going to packing (grouped by SKU)
// and items going to the order box, followed by the panel leading to the next spot.
@Composable
fun PlaceDoneScreen(ui: RzUi, state: RzPlaceDoneState, actions: RzActions) {
    val p = rzPalette()
    // Each entry counts its result quantity when a result exists and that quantity is positive,
    // and otherwise its taken quantity. For example, a result qty of 0 with take.qty 3 adds 3, and
    // a null result also adds take.qty.
    val units = state.done.sumOf { it.result?.qty?.takeIf { its -> its > 0 } ?: it.take.qty }
    // Only the exact carryTo value "order_box" sends an entry to the box list. Any other value, or
    // a null result, puts it in the packing list, so every entry lands in exactly one of the two.
    val toBox = state.done.filter { it.result?.carryTo == "order_box" }
    // groupBy keeps keys in order of first appearance, so packing rows follow the order of
    // state.done rather than being sorted by SKU code.
    val toPacking = state.done.filter { it.result?.carryTo != "order_box" }
        .groupBy { it.sku.skuCode }
    // Resolved once per composition, so the button label and the session started on click name the
    // same spot.
    val next = nextSpot(ui)
    Column(Modifier.fillMaxSize()) {
        RzBar(stringResource(R.string.pick_summary_action), null, actions.toSpots)
        // The weight takes the height left between the bar and the bottom panel, so only this
        // middle column scrolls while the header and the continue button stay in place.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
        ) {
            // The banner shows the unit total computed above, which uses result quantities where
            // they are positive.
            GreenPlate(
                stringResource(
                    R.string.rz_batch_body,
                    pluralStringResource(R.plurals.units_pieces, units, units),
                    state.code,
                ),
            )
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(rzDev().pad, Rz.spaceSm),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceXs + Rz.spaceXxs / 2),
            ) {
                // Shown only when some writes failed. The count in the heading is the number of
                // failed entries, and tapping the list caption calls actions.retryFailed.
                if (state.failed.isNotEmpty()) {
                    RzNotice(
                        stringResource(R.string.rz_not_written, state.failed.size),
                        Icons.Outlined.WarningAmber,
                        alert = true,
                    ) {
                        Text(
                            stringResource(R.string.rz_failed_list),
                            fontSize = 17.sp, color = inkDim(p),
                            modifier = Modifier.clickable(onClick = actions.retryFailed),
                        )
                    }
                }
                if (toPacking.isNotEmpty()) {
                    // This total sums take.qty only and ignores any result quantity, so it can
                    // differ from the banner total when results report other positive quantities.
                    val units2 = toPacking.values.sumOf { g -> g.sumOf { it.take.qty } }
                    CarryLabel(
                        Icons.Outlined.ArrowForward,
                        stringResource(
                            R.string.rz_to_packing,
                            pluralStringResource(R.plurals.units_pieces, units2, units2),
                        ),
                    )
                    RzCard(
                        Modifier.fillMaxWidth(),
                        p,
                        radius = Rz.noticeRadius,
                    ) {
                        // One row per SKU code: the first entry supplies the size shown, while the
                        // count adds the taken quantities of all entries in the group.
                        toPacking.entries.forEachIndexed { i, (_, items) ->
                            val first = items.first()
                            val count = items.sumOf { it.take.qty }
                            // A group is flagged only when its required total is positive and the
                            // taken count falls short. For example, two entries taking 1 and 2
                            // with sku.qty 4 each give 3 against 8, so the red need line appears;
                            // a required total of 0 never flags.
                            val mismatch = items.sumOf { it.sku.qty } > 0 &&
                                count < items.sumOf { it.sku.qty }
                            // Dividers go between rows and never above the first one.
                            if (i > 0) {
                                Divider(color = tone(p, RzTone.BORDER))
                            }
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        horizontal = rzDev().pad,
                                        vertical = Rz.splitPadV,
                                    ),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(Rz.splitPadH),
                            ) {
                                Column(Modifier.weight(1f)) {
                                    Text(
                                        first.sku.size, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                                        color = ink(p), maxLines = 1, overflow = TextOverflow.Ellipsis,
                                    )
                                    if (mismatch) {
                                        Text(
                                            stringResource(
                                                R.string.rz_need_of,
                                                items.sumOf { it.sku.qty },
                                                first.sku.skuCode,
                                            ),
                                            fontSize = 17.sp, fontWeight = FontWeight.Bold,
                                            color = p.bad,
                                        )
                                    }
                                }
                                // The right-hand figure is the group's taken count followed by a
                                // multiplication sign.
                                Text(
                                    "$count \u00D7", fontSize = 24.sp,
                                    fontWeight = FontWeight.ExtraBold, color = inkPrice(p),
                                )
                            }
                        }
                    }
                }
                // The heading count is the number of box entries, not a unit total. The list below
                // is not grouped, so the same SKU can appear on several rows.
                if (toBox.isNotEmpty()) {
                    CarryLabel(
                        Icons.Outlined.Inventory2,
                        stringResource(R.string.rz_to_box, toBox.size),
                    )
                    RzCard(
                        Modifier.fillMaxWidth(),
                        p,
                        radius = Rz.noticeRadius,
                    ) {
                        toBox.forEachIndexed { i, s ->
                            if (i > 0) {
                                Divider(color = tone(p, RzTone.BORDER))
                            }
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        horizontal = rzDev().pad,
                                        vertical = Rz.splitPadV,
                                    ),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(Rz.splitPadH),
                            ) {
                                Column(Modifier.weight(1f)) {
                                    Text(
                                        skuTitle(s.sku), fontSize = 19.sp,
                                        fontWeight = FontWeight.Bold, color = ink(p),
                                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                                    )
                                    Text(
                                        s.sku.article, fontSize = 17.sp,
                                        color = inkDim(p), maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                }
                                // The value sizeWithCount returns for the size and the drum count
                                // is passed to stringResource to produce the displayed text.
                                Text(
                                    stringResource(sizeWithCount(s.sku.size, s.sku.countOnDrum)),
                                    fontSize = 21.sp, fontWeight = FontWeight.Bold, color = ink(p),
                                )
                            }
                        }
                    }
                }
            }
        }
        RzPanel {
            // The session is started on the next spot named on the button, before navigating back
            // to the spots.
            ActionButton(
                stringResource(R.string.rz_continue_hall, next),
                accent = true,
                onClick = {
                    actions.startSession(next)
                    actions.toSpots()
                },
                modifier = Modifier
                    .weight(1f)
                    .semantics { role = Role.Button },
                big = true,
            )
        }
    }
}

/**
 * Caption row that introduces a carry list. It reads the palette itself, so callers pass only the
 * icon and the text.
 */
@Composable
private fun CarryLabel(icon: ImageVector, text: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        modifier = Modifier.padding(start = Rz.spaceXs, top = Rz.spaceXxs),
    ) {
        // The icon has no content description, so accessibility services read only the caption
        // next to it.
        Icon(icon, contentDescription = null, tint = inkDim(rzPalette()))
        Text(
            text,
            fontSize = 17.sp,
            fontWeight = FontWeight.ExtraBold,
            color = ink(rzPalette()),
            letterSpacing = 0.4.sp,
        )
    }
}
