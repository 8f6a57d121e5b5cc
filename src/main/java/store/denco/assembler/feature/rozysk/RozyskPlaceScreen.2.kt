/*
 * Draws the header and the per-SKU cards of a search place screen. PlaceHero sets the place's
 * location code, kind chips, a scan status pill and a summary of orders and age beside an age
 * tile. SkuGroup turns one RozyskSpotSku and the shared RzSpotState into a card. It counts the
 * fully taken lines, picks the next line to work on and reads from state.open whether the SKU is
 * expanded. A tap on a card header goes out through actions.onToggleSku, so whether a card is
 * expanded comes from the caller's state and is not held here.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.component.rz.RzChip
import store.denco.assembler.ui.component.rz.RzPill
import store.denco.assembler.ui.component.rz.RzPillTone
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * Default hero style for location codes of up to nine characters; PlaceHero switches to
 * HERO_CODE_LONG for anything longer.
 */
private val HERO_CODE: TextStyle = RzText.code28

// Long location codes get a smaller font so they fit the hero.
private val HERO_CODE_LONG: TextStyle = RzText.code28.copy(fontSize = 22.sp)

/**
 * Most of the text and counts come from spot; state only decides between the «here» pill and the
 * scan prompt.
 */
@Composable
private fun PlaceHero(spot: RozyskSpot, state: RzSpotState) {
    val p = rzPalette()
    // IntrinsicSize.Min makes the row as tall as the text column needs, so the age tile's
    // fillMaxHeight stretches to that height rather than to all the space available.
    Row(Modifier.height(IntrinsicSize.Min)) {
        // The age shown is that of the oldest order at this place.
        AgeTile(spot.oldestAgeDays, Rz.ageHeroW, Modifier.fillMaxHeight())
        Column(
            Modifier.weight(1f).padding(Rz.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs + Rz.spaceXxs / 2),
        ) {
            // A code of 12 characters is over the limit of 9 and gets the 22 sp style; a code of
            // exactly 9 characters keeps the default style.
            Text(spot.locationCode, color = p.text,
                style = if (spot.locationCode.length > 9) HERO_CODE_LONG else HERO_CODE)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)) {
                RzChip(spotKind(spot))
                if (spot.general) RzPill(stringResource(R.string.rz_general), RzPillTone.Wait)
            }
            // A plain pill: «here» once the place is scanned, otherwise the scan prompt.
            if (state.here != null) RzPill(stringResource(R.string.rz_here), RzPillTone.Ok)
            else RzPill(stringResource(R.string.scan_prompt_bin), RzPillTone.Seek)
            // Joins two parts with a middle dot: the plural order count, then the oldest age, both
            // taken from spot.
            Text(listOf(pluralStringResource(R.plurals.rz_orders_count, spot.ordersCount, spot.ordersCount),
                stringResource(R.string.rz_place_oldest, spot.oldestAgeDays)).joinToString(" · "),
                color = p.t2, style = RzText.cab)
        }
    }
}

/** A SKU's lines in one card, outlined with the ok colour once all of them are taken. */
@Composable
private fun SkuGroup(
    sku: RozyskSpotSku,
    state: RzSpotState,
    activeId: String?,
    actions: RzActions,
) {
    val p = rzPalette()
    // total counts lines, not units. For example, two lines needing 3 and 0 units, with 3 and 1
    // taken, give taken = 2, because a need of 0 is treated as a need of 1.
    val total = sku.lines.size
    // Progress = lines fully taken (at least 1 unit each).
    val taken = sku.lines.count { state.taken(it) >= it.qtyNeeded.coerceAtLeast(1) }
    // A null skuCode is looked up as an empty key, but such a group has no toggle, because
    // collapsible needs a non-blank code.
    val expanded = (sku.skuCode ?: "") in state.open
    // The first line not yet fully taken.
    val nextId = sku.lines.firstOrNull { state.taken(it) < it.qtyNeeded.coerceAtLeast(1) }?.lineId
    val dev = rzDev()
    val isTab = dev.bigFont && !dev.wide  // big font on a narrow screen
    // A stock of zero or less gives availLine = null, so no on-hand text is shown anywhere in the
    // card.
    val available = sku.qtyOnHand.takeIf { it > 0 }
    val availLine = if (available != null) {
        stringResource(R.string.rz_on_hand, pluralStringResource(R.plurals.units_pieces, available, available))
    } else null
    // The stroke turns to the ok colour when taken equals total, which also holds for a SKU with
    // no lines (0 == 0).
    RzCard(Modifier.fillMaxWidth(), p, radius = Rz.pcRadius, stroke = if (taken == total) p.ok else p.line) {
        val collapsible = !sku.skuCode.isNullOrBlank()
        Column {
            // The header row is tappable only when collapsible; otherwise an empty Modifier is
            // chained in and taps do nothing.
            Row(
                Modifier.fillMaxWidth().then(if (collapsible) Modifier.rzTap { actions.onToggleSku(sku.skuCode) } else Modifier).padding(Rz.spaceSm),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
            ) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)) {
                    Text(sku.sku, color = p.text,
                        style = RzText.code16)
                    Text(sku.name, color = p.t2, maxLines = 2, overflow = TextOverflow.Ellipsis, style = RzText.name)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
                        verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)) {
                        // The chip passes the line count total to the units plural, not a sum of
                        // quantities.
                        RzChip(pluralStringResource(R.plurals.units_pieces, total, total))
                        if (taken == total) RzPill(stringResource(R.string.rz_all_taken), RzPillTone.Ok)
                        else if (state.here != null) RzPill(stringResource(R.string.rz_here), RzPillTone.Ok)
                    }
                    // Order numbers are blank-filtered and deduplicated, so two lines of the same
                    // order show that number once.
                    val orders = sku.lines.map { it.orderNum }.filter { it.isNotBlank() }.distinct()
                    // A single-line SKU always shows its details, as if expanded. Otherwise a
                    // collapsed card shows only the order count and the on-hand text, on separate
                    // lines.
                    if (expanded || total == 1) {
                        Row(horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                            verticalAlignment = Alignment.CenterVertically) {
                            Text("#", color = p.t2, style = RzText.cab)
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                                verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)) {
                                for (o in orders) Text(o, color = p.t2, maxLines = 1, style = RzText.cab)
                            }
                        }
                        // On-hand quantity under the name.
                        if (availLine != null) {
                            Text(categoryLabel("", availLine), color = p.ok, maxLines = 1, overflow = TextOverflow.Ellipsis, style = RzText.cab)
                        }
                    } else {
                        Text(categoryLabel("", listOf(pluralStringResource(R.plurals.rz_orders_count, orders.size, orders.size))
                            .plus(listOfNotNull(availLine))
                            .joinToString("\n")),
                            color = p.t2, style = RzText.cab)
                    }
                }
                if (collapsible) {
                    // Both the arrow and its content description follow expanded; on a big-font,
                    // narrow screen the icon is drawn at the large size.
                    Icon(if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                        stringResource(if (expanded) R.string.rz_fold else R.string.rz_unfold),
                        Modifier.size(if (isTab) Rz.iconLg else Rz.iconSm), tint = p.text3)
                }
            }
            if (expanded) {
                // Lines are ordered by lineId compared as strings, so "10" sorts before "9".
                for (ln in sku.lines.sortedBy { it.lineId }) {
                    // The given active line and the first line not yet taken are shown as active.
                    val isActive = (activeId != null && ln.lineId == activeId) || ln.lineId == nextId
                    // baseProgress receives the line count of the whole SKU, not the row's own
                    // quantity.
                    LineRow(ln, isActive, isTab, actions, baseProgress = sku.lines.size)
                }
                // The one-by-one hint appears only in an expanded card with more than one line.
                if (total > 1) {
                    Row(Modifier.fillMaxWidth().padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXxs),
                        verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.rz_carry_one_by_one), Modifier.weight(1f),
                            color = p.money, maxLines = 2, overflow = TextOverflow.Ellipsis, style = RzText.cab)
                    }
                }
            }
        }
    }
}
