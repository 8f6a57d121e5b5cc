/*
 * Draws the screens for one search place: the place being worked, its SKU groups with their order
 * lines, the per-line action sheets and the summary shown after placing. Every composable reads
 * the current palette and device metrics and sends every user intent through the shared RzActions
 * callbacks, so no screen state is held here. Whether a line counts as done is decided the same
 * way throughout: taken must reach the needed quantity, and a needed quantity of zero or less is
 * raised to one. PlaceScreen puts the hero, SKU cards and bottom panel in one column, then layers
 * the line sheet and the other-shelf question over it in a Box. PlaceDoneScreen and its helper
 * sections read an RzPlaceDoneState and offer retry and the move to the next place.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzCard
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzPalette
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.geistMono
import store.denco.assembler.ui.theme.rzPalette
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import store.denco.assembler.ui.component.rz.RzChip
import store.denco.assembler.ui.component.rz.RzPill
import store.denco.assembler.ui.component.rz.RzPillTone
import store.denco.assembler.ui.component.rz.rzDev
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import store.denco.assembler.ui.component.rz.RzDev
import store.denco.assembler.ui.component.rz.RzPhoto
import androidx.compose.foundation.border
import androidx.compose.material.icons.outlined.Check
import androidx.compose.ui.graphics.Color
import store.denco.assembler.ui.component.MarketplaceLogo
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.width
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import store.denco.assembler.ui.component.rz.RzGrip
import store.denco.assembler.ui.component.rz.RzNullPoint
import store.denco.assembler.ui.component.rz.RzSheet
import store.denco.assembler.ui.theme.rzAge
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Divider
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import store.denco.assembler.ui.component.rz.RzBar
import store.denco.assembler.ui.component.rz.RzNotice
import store.denco.assembler.ui.component.rz.RzPanel

/**
 * Full-width ghost button that fires confirmHere; PlaceScreen shows it in the bottom panel only
 * while no place has been confirmed yet.
 */
@Composable
private fun confirmHereButton(actions: RzActions) {
    // The bare true is a positional argument that follows the named ones, so it lands in whatever
    // RzButton parameter comes after modifier.
    RzButton(
        label = stringResource(R.string.rz_no_label_same),
        onClick = actions.confirmHere,
        kind = RzBtn.Ghost,
        modifier = Modifier.fillMaxWidth(),
        true,
    )
}

/**
 * Hint that names the scanned value behind a wrong-item error. The cast throws unless state.error
 * is a RzScanError.WrongItem, so callers must check first, as PlaceScreen does.
 */
@Composable
private fun wrongItemText(state: RzSpotState, palette: RzPalette) {
    Text(
        text = stringResource(
            R.string.rz_err_item_body,
            (state.error as RzScanError.WrongItem).scanned,
        ),
        color = palette.t2,
        style = RzText.hint,
    )
}

/**
 * Body of the bottom panel: an optional failure hint, the cart line, then the empty and record
 * buttons. count is the piece count in the cart, and it drives the cart text, the record label and
 * whether recording is enabled.
 */
@Composable
private fun placePanelContent(
    state: RzSpotState, count: Int, palette: RzPalette,
    actions: RzActions, rzPanel: ColumnScope,
) {
    // Shown above everything else in the panel, in the warning colour, only when a failure is
    // present.
    state.failure?.let { f ->
        Text(f.text(), color = palette.warn, style = RzText.hint)
    }
    // Cart line: the piece count in bold, then the current place in bold monospace.
    val locHuman = state.here?.let { it.shown() }
    // count is passed twice: once to pick the plural form and once as the number inside the text.
    val cart = pluralStringResource(R.plurals.units_pieces, count, count)
    // One bold style for both emphasised parts; the place part copies it and only swaps the font
    // to monospace.
    val bold = SpanStyle(color = palette.text, fontWeight = FontWeight.W700)
    Text(
        buildAnnotatedString {
            // appendBold looks for the piece text inside the whole cart sentence, so the plural
            // string must appear there exactly as formatted.
            appendBold(stringResource(R.string.rz_cart, cart), cart, bold)
            // Without a confirmed place the line stops after the cart part, with no separator left
            // hanging.
            if (locHuman != null) {
                append(" · ")
                appendBold(
                    stringResource(R.string.rz_cart_place, locHuman), locHuman,
                    bold.copy(fontFamily = geistMono),
                )
            }
        },
        color = palette.t2,
        style = RzText.cab,
    )
    // Recording needs a count and a current place; neither button works while submitting.
    Row(
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Takes 36% of the row against 64% for the record button, and stays usable without a count
        // or a place.
        RzButton(
            label = stringResource(R.string.pcard_empty),
            onClick = actions.spotEmpty,
            kind = RzBtn.Neutral,
            modifier = Modifier.weight(0.36f),
            true,
            enabled = !state.submitting,
        )
        // With a count of 3 the label is the record-N text with 3; with 0 it falls back to the
        // confirm text, and the button is disabled anyway.
        RzButton(
            label = if (count > 0) stringResource(R.string.rz_record_n, count)
            else stringResource(R.string.inspector_dialog_confirm),
            onClick = actions.recordSpot,
            kind = RzBtn.Ok,
            enabled = count > 0 && state.here != null && !state.submitting,
            modifier = Modifier.weight(0.64f),
        )
    }
}

/**
 * Appends text and bolds the first occurrence of part in it. For text "Cart: 3 pcs" and part "3
 * pcs", at is 6: "Cart: " goes in plain, "3 pcs" in the style, and an empty tail follows.
 */
private fun AnnotatedString.Builder.appendBold(
    text: String, part: String, style: SpanStyle,
) {
    // indexOf gives the first match only, so a repeated part has only its first copy styled.
    val at = text.indexOf(part)
    // When part is not found the whole text is appended unstyled and nothing is bolded.
    if (at < 0) return append(text)
    append(text.substring(0, at))
    // withStyle pushes the span for the appended part and pops it after the block, so the tail
    // goes back to the outer style.
    withStyle(style) {
        append(part)
    }
    // Works even when part ends the text: the substring is then empty.
    append(text.substring(at + part.length))
}

// ── Place hero: info card ───────────────────────────────────────────────────────

@Composable
private fun PlaceHero(state: RzSpotState) {
    // The palette is read here because the card needs it explicitly as its p argument.
    val palette = rzPalette()
    val spot = state.spot
    RzCard(
        modifier = Modifier.fillMaxWidth(),
        p = palette,
        radius = Rz.cardRadius,
    ) {
        // Named arguments select the two-parameter PlaceHero overload; a plain positional call
        // would not compile against the one-argument version.
        PlaceHero(spot = spot, state = state)
    }
}

/**
 * Default style for the location code in the hero.
 */
private val HERO_CODE: TextStyle = RzText.code28

// Long location codes get a smaller font so they fit the hero.
private val HERO_CODE_LONG: TextStyle = RzText.code28.copy(fontSize = 22.sp)

/**
 * Hero content: an age tile on the left at full row height and, beside it, the location code, kind
 * chips, scan status and an order summary.
 */
@Composable
private fun PlaceHero(spot: RozyskSpot, state: RzSpotState) {
    val p = rzPalette()
    // IntrinsicSize.Min makes the row as tall as its tallest child, which lets the age tile fill
    // that height with fillMaxHeight instead of collapsing.
    Row(Modifier.height(IntrinsicSize.Min)) {
        // The age shown is that of the oldest order at this place.
        AgeTile(spot.oldestAgeDays, Rz.ageHeroW, Modifier.fillMaxHeight())
        // The spacing is one and a half times spaceXxs.
        Column(
            Modifier.weight(1f).padding(Rz.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs + Rz.spaceXxs / 2),
        ) {
            // Codes longer than 9 characters switch to the 22sp style: a 10-character code gets
            // the smaller font, a 9-character one keeps the default.
            Text(spot.locationCode, color = p.text,
                style = if (spot.locationCode.length > 9) HERO_CODE_LONG else HERO_CODE)
            // FlowRow wraps the kind chip and the general pill onto a new line when they do not
            // fit.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)) {
                RzChip(spotKind(spot))
                // The general pill appears only for places flagged general, in the wait tone.
                if (spot.general) RzPill(stringResource(R.string.rz_general), RzPillTone.Wait)
            }
            // A plain pill: «here» once the place is scanned, otherwise the scan prompt.
            if (state.here != null) RzPill(stringResource(R.string.rz_here), RzPillTone.Ok)
            else RzPill(stringResource(R.string.scan_prompt_bin), RzPillTone.Seek)
            // Joins the plural order count and the oldest-age text with a middle dot, for example
            // "4 orders · 12 days"; the exact wording comes from resources.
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
    // total counts order lines, not pieces; the taken count is also per line.
    val p = rzPalette()
    val total = sku.lines.size
    // Progress = lines fully taken (at least 1 unit each).
    val taken = sku.lines.count { state.taken(it) >= it.qtyNeeded.coerceAtLeast(1) }
    // A null skuCode is looked up as the empty string in state.open, so SKUs without a code share
    // that key.
    val expanded = (sku.skuCode ?: "") in state.open
    // The first line not yet fully taken.
    val nextId = sku.lines.firstOrNull { state.taken(it) < it.qtyNeeded.coerceAtLeast(1) }?.lineId
    // Device metrics decide the size of the fold icon below.
    val dev = rzDev()
    // isTab only picks the larger fold icon.
    val isTab = dev.bigFont && !dev.wide  // big font on a narrow screen
    // A zero or negative on-hand quantity gives null, which hides the on-hand line rather than
    // showing "0".
    val available = sku.qtyOnHand.takeIf { it > 0 }
    // The pieces text is nested inside the on-hand sentence, so one plural is formatted before the
    // outer string.
    val availLine = if (available != null) {
        stringResource(R.string.rz_on_hand, pluralStringResource(R.plurals.units_pieces, available, available))
    } else null
    // The border turns ok when every line is taken; a group with no lines also qualifies because 0
    // equals 0.
    RzCard(Modifier.fillMaxWidth(), p, radius = Rz.pcRadius, borderColor = if (taken == total) p.ok else p.line) {
        // Only SKUs with a non-blank code can fold, since the open set is keyed by that code.
        val collapsible = !sku.skuCode.isNullOrBlank()
        Column {
            // The clickable modifier is chained before padding, so the padded area is inside the
            // tap target.
            Row(
                Modifier.fillMaxWidth().then(if (collapsible) Modifier.clickable { actions.toggleGroup(sku) } else Modifier).padding(Rz.spaceSm),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
            ) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)) {
                    // A missing code shows as empty text rather than the word null.
                    Text(sku.skuCode.orEmpty(), color = p.text,
                        style = RzText.cd)
                    // The name is cut to two lines with an ellipsis.
                    Text(sku.productName.orEmpty(), color = p.t2, maxLines = 2, overflow = TextOverflow.Ellipsis, style = RzText.nm1)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
                        verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)) {
                        // The chip counts lines with the pieces plural, one per order line.
                        RzChip(pluralStringResource(R.plurals.units_pieces, total, total))
                        // All-taken wins over the here pill; when neither holds, no pill is shown.
                        if (taken == total) RzPill(stringResource(R.string.rz_all_taken), RzPillTone.Ok)
                        else if (state.here != null) RzPill(stringResource(R.string.rz_here), RzPillTone.Ok)
                    }
                    // Order numbers are collected without blanks and duplicates, so two lines of
                    // one order show that order once.
                    val orders = sku.lines.map { it.mpOrderNumber.orEmpty() }.filter { it.isNotBlank() }.distinct()
                    // Order numbers are listed directly when the group is open or has a single
                    // line; otherwise only their count is shown.
                    if (expanded || total == 1) {
                        Row(horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                            verticalAlignment = Alignment.CenterVertically) {
                            // A literal hash sign stands before the list of order numbers.
                            Text("#", color = p.t2, style = RzText.cab)
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                                verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)) {
                                // Each order number is kept to one line.
                                for (o in orders) Text(o, color = p.t2, maxLines = 1, style = RzText.cab)
                            }
                        }
                        // On-hand quantity under the name.
                        if (availLine != null) {
                            // categoryLabel is given an empty first argument and the on-hand text.
                            Text(categoryLabel("", availLine), color = p.ok, maxLines = 1, overflow = TextOverflow.Ellipsis, style = RzText.cab)
                        }
                    } else {
                        // Collapsed form: the order count, then the on-hand text on the next line
                        // when present, passed as a single string.
                        Text(categoryLabel("", listOf(pluralStringResource(R.plurals.rz_orders_count, orders.size, orders.size))
                            .plus(listOfNotNull(availLine))
                            .joinToString("\n")),
                            color = p.t2, style = RzText.cab)
                    }
                }
                // No fold icon is drawn for groups that cannot fold, matching the missing click
                // handler.
                if (collapsible) {
                    // The content description follows the state, announcing fold when open and
                    // unfold when closed.
                    Icon(if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                        stringResource(if (expanded) R.string.rz_fold else R.string.rz_unfold),
                        Modifier.size(if (isTab) Rz.iconMd else Rz.iconSm), tint = p.t3)
                }
            }
            // Lines appear only when the group is open, sorted by line id as strings, so "10"
            // sorts before "9".
            if (expanded) {
                // Sorting copies the list; sku.lines itself keeps its order for counting and the
                // next-line search.
                for (ln in sku.lines.sortedBy { it.lineId }) {
                    // The given active line and the first line not yet taken are shown as active.
                    val isActive = (activeId != null && ln.lineId == activeId) || ln.lineId == nextId
                    // Tapping a row opens the line sheet for that line id.
                    OrderRow(ln, state.taken(ln) >= ln.qtyNeeded.coerceAtLeast(1), isActive) { actions.openLineSheet(ln.lineId) }
                }
                // The carry-one-by-one hint appears only when the group has more than one line.
                if (total > 1) {
                    // The horizontal padding is spaceSm, inset from the card edge.
                    Row(Modifier.fillMaxWidth().padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXxs),
                        verticalAlignment = Alignment.CenterVertically) {
                        // The hint is kept to two lines in the ok colour.
                        Text(stringResource(R.string.rz_carry_one_by_one), Modifier.weight(1f),
                            color = p.ok, maxLines = 2, overflow = TextOverflow.Ellipsis, style = RzText.cab)
                    }
                }
            }
        }
    }
}

// Content of one SKU group on the spot placement screen: photo, name, chips, taken gauge and
// either the order rows or the button that shows the orders.
@Composable
 internal fun SkuGroupContent(
        actions: RzActions,
        sku: RozyskSpotSku,
        chipsBelow: Boolean,
        state: RzSpotState,
        takeAllLabel: String,
        showLines: Boolean,
        dev: RzDev,
        palette: RzPalette,
        barcodeLabel: String,
        totalCount: Int,
        takenPcs: Int,
        selectedLineId: String?,
    ) {
        // The whole header row toggles the group, so tapping the photo or the name opens or closes
        // it.
        Column {
            // glpick-place-card: фото + название + чипы.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(role = Role.Button) { actions.toggleGroup(sku) }
                    .padding(Rz.pcPad),
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
                verticalAlignment = Alignment.Top,
            ) {
                // Photo size follows the device metrics so it scales with the big-font layout.
                RzPhoto(sku.imageUrl, size = dev.placePhoto, radius = Rz.photoQueueRadius)
                // Name, chips and barcodes are stacked to the right of the photo and take the
                // remaining width.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(Rz.nameGap),
                ) {
                    // glpick-place-name: пустое или пробельное название → код SKU.
                    Text(
                        text = sku.productName.orEmpty().ifBlank { sku.skuCode.orEmpty() },
                        style = RzText.seekName,
                        color = palette.text,
                    )
                    // glpick-place-chips: размер/цвет — под названием, либо под карточкой (chipsBelow).
                    if (!chipsBelow) CueChips(size = sku.size, color = sku.color)
                    // glpick-seek-barcodes.
                    BarcodeTail(sku.barcodes, suffix = barcodeLabel.ifBlank { null })
                }
            }
            // The chips go here, under the full card width, when chipsBelow is set; otherwise they
            // sit under the name.
            if (chipsBelow) {
                // The bottom padding separates the chips from the gauge row that follows.
                CueChips(
                    size = sku.size, color = sku.color,
                    modifier = Modifier.fillMaxWidth().padding(start = Rz.pcPad, end = Rz.pcPad, bottom = Rz.spaceSm),
                )
            }

            // glpick-place-stock: гейдж N/M взято, выше строк заказов.
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = Rz.pcPad, end = Rz.pcPad, bottom = Rz.spaceSm),
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Gauge track: half again as tall as ageGaugeH, fully rounded, with the overlay
                // colour as its empty part.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(Rz.ageGaugeH + Rz.ageGaugeH / 2)
                        .clip(RoundedCornerShape(Rz.radiusFull))
                        .background(palette.overlay),
                ) {
                    // Filled part of the gauge: 3 taken of 4 gives a width fraction of 0.75. A
                    // total of 0 is drawn empty, which avoids dividing by zero.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(fraction = if (totalCount == 0) 0f else takenPcs.toFloat() / totalCount)
                            .fillMaxHeight()
                            .background(palette.okSolid),
                    )
                }
                // Shows the taken and total pieces as text next to the gauge, for example "3/4".
                Text(
                    buildAnnotatedString {
                        // The taken number is 24sp bold in the main text colour so it stands out
                        // from the total.
                        withStyle(SpanStyle(color = palette.text, fontSize = 24.sp, fontWeight = FontWeight.W700)) {
                            // Pieces, not lines, are shown here; they come in as takenPcs and
                            // totalCount.
                            append(takenPcs.toString())
                        }
                        // The slash and the total use the secondary colour.
                        withStyle(SpanStyle(color = palette.t2)) {
                            // The slash is part of the dimmed span, so only the taken number is
                            // emphasised.
                            append("/$totalCount")
                        }
                    },
                    style = RzText.monoLineBold,
                )
                // Label after the fraction, in the tertiary colour.
                Text(
                    stringResource(R.string.pick_place_taken_label),
                    style = RzText.cab,
                    color = palette.t3,
                )
            }

            // glpick-takeall.
            SkuTakeAll(sku, state, takeAllLabel.ifBlank { null }, actions)

            // Lines are listed in their given order, unlike SkuGroup, which sorts by id.
            if (showLines) {
                // glpick-place-line — строки заказов, раскрыто; тап по строке выбирает её.
                sku.lines.forEach { line ->
                    val done = state.taken(line) >= line.qtyNeeded.coerceAtLeast(1)
                    // Only the line matching selectedLineId is highlighted; a null id highlights
                    // none.
                    val selected = line.lineId == selectedLineId
                    // The arguments are positional: line, done flag, highlight flag, then the tap
                    // callback.
                    OrderRow(
                        line,
                        done,
                        selected,
                        {
                            // Opens the line sheet for the tapped line.
                            actions.openLineSheet(line.lineId)
                            // The explicit Unit keeps the lambda typed as () -> Unit whatever
                            // openLineSheet returns.
                            Unit
                        },
                    )
                }
            } else {
                // Кнопка-развёртка вместо строк.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Rz.btnSmH)
                        .clickable(role = Role.Button) { actions.toggleGroup(sku) }
                        .padding(horizontal = Rz.pcPad),
                    horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The line count is passed twice: once to pick the plural form and once as the
                    // number in the text.
                    RzPill(pluralStringResource(R.plurals.rz_orders_count, sku.lines.size, sku.lines.size), tone = RzPillTone.Wait)
                    // The accent colour marks this as the tap target for opening the lines.
                    Text(
                        stringResource(R.string.rz_show_orders),
                        style = RzText.btnSm,
                        color = palette.acc,
                    )
                }
            }
        }
    }

/** Одна строка заказа: возраст · логотип МП · номер заказа (+ «также в…») · флаг «следующий» · точка. */
@Composable
private fun OrderRow(
    line: RozyskSpotLine,
    taken: Boolean,
    next: Boolean,
    onClick: () -> Unit,
) {
    // Each row reads the palette itself; callers pass only data and a callback.
    val p = rzPalette()
    // Minimum height is one full button height, so short rows still give a large tap area.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Rz.btnH)
            .background(if (next) p.accBg else Color.Transparent)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Rz.pcPad, vertical = Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
    ) {
        // Age badge of this line, coloured by its day count.
        AgeMini(line.ageDays)
        // The marketplace logo uses the small logo size.
        MarketplaceLogo(line.marketplace, Rz.logoSm)
        // The middle column takes all free width, which pushes the status dot to the right edge.
        Column(Modifier.weight(1f)) {
            // Order number via the shared OrderNumber composable.
            OrderNumber(line.mpOrderNumber)
            // The also-in line appears only when alsoAt has entries; they are joined with commas.
            if (line.alsoAt.isNotEmpty()) {
                // The joined list is placed inside the also-in resource string.
                Text(
                    stringResource(R.string.rz_also_in, line.alsoAt.joinToString(", ")),
                    style = RzText.cab,
                    color = p.t3,
                )
            }
            // Rows flagged next also get an accent caption under the order number.
            if (next) Text(stringResource(R.string.rz_next_scan), style = RzText.chip, color = p.acc)
        }
        // Точка-статус: ✓ когда «Взял», иначе пустой контур.
        Box(
            Modifier
                .size(Rz.doneDot)
                .clip(RoundedCornerShape(Rz.radiusFull))
                .background(if (taken) p.okSolid else Color.Transparent)
                .border(
                    Rz.hairline + Rz.hairline,
                    if (taken) p.okSolid else p.line2,
                    RoundedCornerShape(Rz.radiusFull),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The check icon is drawn only on taken rows, on a solid ok background.
            if (taken)
                // The null content description leaves the check out of accessibility
                // announcements.
                Icon(
                    Icons.Outlined.Check,
                    null,
                    tint = p.okInk,
                    modifier = Modifier.size(Rz.iconSm),
                )
        }
    }
}

/** Мини-бейдж возраста: число дней и единица под ним, в цветах [rzAge] для текущей палитры. */
@Composable
fun AgeMini(days: Int) {
    // rzAge picks the badge colours from the day count and whether the palette is dark.
    val age = rzAge(days, rzPalette().dark)
    // Fixed width keeps badges aligned down a list whatever the number of digits.
    Column(
        Modifier
            .width(Rz.ageMiniW)
            .clip(RoundedCornerShape(Rz.chipRadius))
            .background(age.top)
            .padding(vertical = Rz.spaceXxs),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The day count uses the step number style in the age ink colour.
        Text(days.toString(), style = RzText.stepNum, color = age.ink)
        // The unit text is forced to 10sp over 12sp line height to fit under the number.
        Text(stringResource(R.string.rz_age_unit), style = RzText.cab.copy(fontSize = 10.sp, lineHeight = 12.sp), color = age.ink)
    }
}

/** Шит строки: ищет SKU, в котором есть строка [lineId]; если такого нет — ничего не показывает.
 *  Закрытие шита сбрасывает открытую строку. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun LineSheet(s: RzSpotState, lineId: String, a: RzActions) {
    // Palette for the texts and explainer background below.
    val palette = rzPalette()
    // If no SKU of the spot holds the line, the function returns before drawing any sheet.
    val sku = s.spot.skus.firstOrNull { l -> l.lines.any { it.lineId == lineId } } ?: return
    // first cannot throw here, because the SKU was chosen for containing this id.
    val line = sku.lines.first { it.lineId == lineId }
    // сколько строк SKU ещё не набрано (нужно минимум 1)
    val open = sku.lines.count { s.taken(it) < it.qtyNeeded.coerceAtLeast(1) }
    // Dismissing the sheet passes null to openLineSheet.
    RzSheet(onDismiss = { a.openLineSheet(null) }) {
        // Vertical stack: name, order, age, optional notes, line switcher and follow toggle.
        Column(Modifier.padding(Rz.spaceMd), verticalArrangement = Arrangement.spacedBy(Rz.spaceSm)) {
            // Product name in the secondary colour, above the order number.
            Text(sku.productName.orEmpty(), style = RzText.nm1, color = palette.t2)
            // The order number is the main text of the sheet.
            Text(line.mpOrderNumber.orEmpty(), style = RzText.nmCard, color = palette.text)
            // Adds a small extra gap on top of the column spacing.
            Spacer(Modifier.height(Rz.spaceXxs))
            // Days-seeking text, tagged for tests.
            Text(pluralStringResource(R.plurals.rz_days_seeking, line.ageDays, line.ageDays), style = RzText.hint, color = palette.t2, modifier = Modifier.testTag("rz-line-condition"))
            // The explainer appears only for lines flagged notFoundBefore.
            if (line.notFoundBefore) {
                // Padding, then background, then padding again gives an outer margin and an inner
                // inset around the tinted box.
                Text(stringResource(R.string.rz_line_explainer), style = RzText.hint, color = palette.t2,
                    modifier = Modifier.padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs)
                        .background(palette.overlay, RoundedCornerShape(Rz.btnSmRadius)).padding(Rz.spaceSm).testTag("rz-line-explainer"))
            }
            // The group note appears only when more than one line of the SKU is still open; open
            // counts lines below their needed quantity, with the minimum raised to one.
            if (open > 1) {
                // The open count is formatted into the note.
                Text(stringResource(R.string.rz_group_note, open), style = RzText.hint, color = palette.t2, modifier = Modifier.testTag("rz-group-note"))
            }
            // One grip per line of the SKU, wrapping as needed.
            FlowRow(
                Modifier.fillMaxWidth().testTag("rz-radio-grip"),
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs), verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            ) {
                // i is the position in sku.lines and forms the test tag, for example rz-radio-0
                // for the first line.
                sku.lines.withIndex().forEach { (i, rl) ->
                    val closed = s.taken(rl) >= rl.qtyNeeded.coerceAtLeast(1)
                    // Names are numbered from one, so the first line reads "#1".
                    val name = "#${sku.lines.indexOf(rl) + 1}"
                    // The grip is on for the line this sheet shows; closed lines are disabled and
                    // their click does nothing.
                    RzGrip(
                        on = rl.lineId == lineId, enabled = !closed,
                        modifier = Modifier.defaultMinSize(minHeight = 36.dp).testTag("rz-radio-$i"),
                        onClick = { if (!closed) { a.openLineSheet(rl.lineId) } },
                    ) {
                        // Closed lines show the done suffix in bold main text; open ones show an
                        // arrow in the secondary colour.
                        Text(if (closed) "$name — набран" else "$name ›",
                            style = RzText.chip, color = if (closed) palette.text else palette.t2, fontWeight = if (closed) FontWeight.W700 else FontWeight.W600)
                    }
                }
            }
            // The radios text is used in both forms of the follow label.
            val radios = stringResource(R.string.rz_aside_radios)
            // Follow is on when the state's open sheet line is this line.
            val follow = s.sheetLine == lineId
            // The followed form uses a resource string; the other form is built inline from the
            // radios text.
            val toast = if (follow) stringResource(R.string.rz_toast_followed, radios) else "$radios — следим"
            // Tapping calls openLineSheet for this same line id.
            RzNullPoint(toast, Modifier.padding(top = Rz.spaceXs).testTag("rz-line-follow"), on = follow, onClick = { a.openLineSheet(lineId) })
        }
    }
}

/**
 * Actions for one line inside a sheet column: what to look for, then take or reset, take-all,
 * not-here, open-order and all-places. left is the count that decides whether take-all is shown
 * and goes into its label.
 */
@Composable
private fun ColumnScope.LineSheetContent(
    state: RzSpotState,
    line: RozyskSpotLine,
    placeLabel: String,
    sku: RozyskSpotSku,
    left: Int,
    p: RzPalette,
    actions: RzActions,
) {
    // ── Что искать?
    Row(
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Same photo size as on the SKU cards.
        RzPhoto(
            url = sku.imageUrl,
            size = rzDev().placePhoto,
            radius = Rz.photoQueueRadius,
        )
        // Order number over a row of marketplace logo and days-seeking text.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The order number comes first in the column.
            OrderNumber(number = line.mpOrderNumber)
            // The logo and the age text share one row.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The logo is the small size used in the order rows.
                MarketplaceLogo(marketplace = line.marketplace, size = Rz.logoSm)
                // The plural form and the shown number both come from ageDays.
                val daysLabel = pluralStringResource(
                    R.plurals.rz_days_seeking,
                    line.ageDays, line.ageDays,
                )
                // The days text is in the secondary colour.
                Text(
                    text = daysLabel,
                    color = p.t2,
                    style = RzText.cab,
                )
            }
        }
    }
    // Если по строке уже что-то взято — вместо «Он это» предлагаем сбросить скан
    if (state.taken(line) > 0) {
        // The reset button replaces the main take action once anything of this line is taken.
        val resetLabel = stringResource(R.string.rz_reset_scan)
        // Keyed on actions, placeLabel and the line id so the callback is rebuilt when any of them
        // changes; otherwise it would keep sending a stale place label or line.
        val onReset = remember(actions, placeLabel, line.lineId) {
            { actions.resetTake(line.lineId) }
        }
        // Neutral kind, full width.
        RzButton(
            label = resetLabel,
            onClick = onReset,
            kind = RzBtn.Neutral,
            modifier = Modifier.fillMaxWidth(),
        )
    } else {
    // Основная кнопка «Он это»
    val itsHimLabel = stringResource(R.string.rz_its_him)
    // Taking without a scan is offered only while nothing of this line is taken.
    val onItsHim = remember(actions, placeLabel, line.lineId) {
        { actions.takeNoScan(line.lineId) }
    }
    // The accent kind marks it as the main action of the sheet.
    RzButton(
        label = itsHimLabel,
        onClick = onItsHim,
        kind = RzBtn.Accent,
        modifier = Modifier.fillMaxWidth(),
    )
    }
    // Кнопка «взять все» — только когда их больше одного
    if (left > 1) {
        // left is formatted into the label, so it reads take-all with 3 when 3 remain.
        val allLabel = stringResource(R.string.rz_take_all, left)
        // Same keys as the other callbacks here; the lambda only uses actions and the line id.
        val onTakeAll = remember(actions, placeLabel, line.lineId) {
            { actions.takeAll(line.lineId) }
        }
        // Take-all is drawn small so the main action stays the most prominent.
        RzButton(
            label = allLabel,
            onClick = onTakeAll,
            kind = RzBtn.Neutral,
            modifier = Modifier.fillMaxWidth(),
            small = true,
        )
    }
    // Вспомогательные кнопки: «нет здесь» и «открыть заказ»
    Row(
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.Top,
    ) {
        // Not-here and open-order share one row at equal weights.
        val nothereLabel = stringResource(R.string.rz_nothere_btn)
        // Reports this line as not found at the place.
        val onNothere = remember(actions, placeLabel, line.lineId) {
            { actions.lineNotHere(line.lineId) }
        }
        // Weight 1 splits the row evenly with the open-order button.
        RzButton(
            label = nothereLabel,
            onClick = onNothere,
            kind = RzBtn.Neutral,
            modifier = Modifier.weight(1f),
            small = true,
        )
        // Open-order label from resources.
        val openOrderLabel = stringResource(R.string.rz_open_order)
        // Opens the order of this line.
        val onOpenOrder = remember(actions, placeLabel, line.lineId) {
            { actions.openSpotOrder(line.lineId) }
        }
        // Weight 1 for the second half of the row.
        RzButton(
            label = openOrderLabel,
            onClick = onOpenOrder,
            kind = RzBtn.Neutral,
            modifier = Modifier.weight(1f),
            small = true,
        )
    }
    // «Все места» — последней кнопкой внизу листа
    val allPlacesLabel = stringResource(R.string.rz_all_places)
    // All-places is placed last, after the secondary row.
    val onAllPlaces = remember(actions, placeLabel, line.lineId) {
        { actions.openSpotPosition(line.lineId) }
    }
    // Full width and small.
    RzButton(
        label = allPlacesLabel,
        onClick = onAllPlaces,
        kind = RzBtn.Neutral,
        modifier = Modifier.fillMaxWidth(),
        small = true,
    )
}

/**
 * Line sheet for a SpotPickState: shows the item and article, then one button per action, each
 * bound to the same line id.
 */
@Composable
private fun LineSheet(st: SpotPickState, actions: RzActions) {
    // The palette gives the title colours.
    val p = rzPalette()
    // With no action line there is nothing to draw, so the function returns before opening a
    // sheet.
    val line = st.actionLine ?: return
    // The id is read once, so every button below acts on this one line.
    val lineId = line.lineId
    // Dismissing the sheet calls openLineSheet with null.
    RzSheet(onDismiss = { actions.openLineSheet(null) }) {
        // The item name is dimmed above the article.
        Text(line.itemName, style = RzText.sheetTitle, color = p.t3)
        // The article is in the main text colour.
        Text(line.displayArticle, style = RzText.sheetTitle, color = p.text)
        // Reset takes for this line.
        RzButton(stringResource(R.string.rz_line_reset), { actions.resetTake(lineId) }, RzBtn.Neutral, Modifier.fillMaxWidth())
        // Take this line without a scan.
        RzButton(stringResource(R.string.rz_line_take_no_scan), { actions.takeNoScan(lineId) }, RzBtn.Neutral, Modifier.fillMaxWidth())
        // Take-all is the only ok-coloured button in this sheet.
        RzButton(stringResource(R.string.rz_line_take_all), { actions.takeAll(lineId) }, RzBtn.Ok, Modifier.fillMaxWidth())
        // Not-here and open-order share one row.
        Row {
            // Not-here uses the warm kind.
            RzButton(stringResource(R.string.rz_line_not_here), { actions.lineNotHere(lineId) }, RzBtn.Warm, Modifier.weight(1f))
            // Open-order takes the other half.
            RzButton(stringResource(R.string.rz_line_open_order), { actions.openSpotOrder(lineId) }, RzBtn.Neutral, Modifier.weight(1f))
        }
        // Open this line's position, full width.
        RzButton(stringResource(R.string.rz_line_open_position), { actions.openSpotPosition(lineId) }, RzBtn.Neutral, Modifier.fillMaxWidth())
    }
}

/** Asks whether to switch to the other shelf or stay on the opened one. */
@Composable
private fun OtherShelfSheet(other: String, opened: String, actions: RzActions) {
    // The palette gives the title and body colours.
    val p = rzPalette()
    // Dismissing counts as staying on the opened place.
    RzSheet(onDismiss = actions.stayOnSpot) {
        // Both shelf names go into the title: the other one first, then the opened one.
        Text(stringResource(R.string.rz_other_title, other, opened), style = RzText.sheetTitle, color = p.text)
        // Fixed body text under the title.
        Text(stringResource(R.string.rz_other_body), style = RzText.sheetBody, color = p.t2)
        // Accepting moves to the other shelf, named in the label.
        RzButton(stringResource(R.string.rz_other_here, other), actions.acceptOtherShelf, RzBtn.Ok, Modifier.fillMaxWidth())
        // Staying keeps the opened shelf, named in the label.
        RzButton(stringResource(R.string.rz_other_stay, opened), actions.stayOnSpot, RzBtn.Neutral, Modifier.fillMaxWidth())
    }
}

// Summary after placement: placed units, items going to packing (grouped by SKU)
// and items going to the order box, followed by the panel leading to the next spot.
@Composable
fun PlaceDoneScreen(ui: RzUi, state: RzPlaceDoneState, actions: RzActions) {
    // The palette is passed to cards and the ink helpers below.
    val p = rzPalette()
    // Uses the result quantity when it is positive, otherwise the taken quantity: a result of 0
    // with 2 taken counts 2, and so does a missing result.
    val units = state.done.sumOf { it.result?.qty?.takeIf { its -> its > 0 } ?: it.take.qty }
    // Only items whose result carries them to order_box go to the box list.
    val toBox = state.done.filter { it.result?.carryTo == "order_box" }
    // Everything else goes to packing, including items with no result; grouping by skuCode puts
    // all null codes in one group.
    val toPacking = state.done.filter { it.result?.carryTo != "order_box" }
        .groupBy { it.sku.skuCode }
    // next only fills the continue label below; a null next leaves the location part empty.
    val next = ui.nextSpot()
    // Bar on top, a scrolling middle and a fixed panel at the bottom.
    Column(Modifier.fillMaxSize()) {
        // The bar's back action goes to the places list.
        RzBar(stringResource(R.string.pick_summary_action), null, actions.toSpots)
        // weight(1f) gives the scrolling part all height left between the bar and the panel.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
        ) {
            // The green plate states the total units and the place code.
            GreenPlate(
                stringResource(
                    R.string.rz_batch_body,
                    pluralStringResource(R.plurals.units_pieces, units, units),
                    state.code,
                ),
            )
            // Content column padded by the device padding.
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(rzDev().pad, Rz.spaceSm),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceXs + Rz.spaceXxs / 2),
            ) {
                // The failure notice appears only when some items failed to write.
                if (state.failed.isNotEmpty()) {
                    // The failed count is formatted into the notice; warn selects the warning
                    // style.
                    RzNotice(
                        stringResource(R.string.rz_not_written, state.failed.size),
                        Icons.Outlined.WarningAmber,
                        warn = true,
                    ) {
                        // The failed-list text itself is the retry tap target.
                        Text(
                            stringResource(R.string.rz_failed_list),
                            fontSize = 17.sp, color = inkDim(p),
                            modifier = Modifier.clickable(onClick = actions.retrySpotFailed),
                        )
                    }
                }
                // Packing section, one row per SKU group.
                if (toPacking.isNotEmpty()) {
                    // The header counts taken quantities, so it can differ from units above, which
                    // prefers result quantities.
                    val takenUnits = toPacking.values.sumOf { g -> g.sumOf { it.take.qty } }
                    // Arrow icon with the packing text.
                    CarryLabel(
                        Icons.Outlined.ArrowForward,
                        stringResource(
                            R.string.rz_to_packing,
                            pluralStringResource(R.plurals.units_pieces, takenUnits, takenUnits),
                        ),
                    )
                    // One card holds all packing rows.
                    RzCard(
                        Modifier.fillMaxWidth(),
                        p,
                        radius = Rz.noticeRadius,
                    ) {
                        // The map key is ignored; each group shows its first item's data.
                        toPacking.entries.forEachIndexed { i, (_, items) ->
                            val first = items.first()
                            // count sums the taken quantity of the group.
                            val count = items.sumOf { it.take.qty }
                            // Needed is summed over every item's sku.qtyNeeded: two items needing
                            // 2 each make 4, and taking 1 and 2 gives 3 < 4, a mismatch. A needed
                            // sum of 0 never counts as a mismatch.
                            val mismatch = items.sumOf { it.sku.qtyNeeded } > 0 &&
                                count < items.sumOf { it.sku.qtyNeeded }
                            // Dividers go only between rows, never above the first.
                            if (i > 0) {
                                // Border tone for the divider.
                                Divider(color = tone(p, RzTone.BORDER))
                            }
                            // Row padded by the device padding.
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        horizontal = rzDev().pad,
                                        vertical = Rz.spaceSm,
                                    ),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
                            ) {
                                // Size in bold over an optional mismatch warning.
                                Column(Modifier.weight(1f)) {
                                    // The size shows as empty text when missing.
                                    Text(
                                        first.sku.size.orEmpty(), fontSize = 20.sp, fontWeight = FontWeight.Bold,
                                        color = ink(p), maxLines = 1, overflow = TextOverflow.Ellipsis,
                                    )
                                    // The mismatch line shows the needed sum and the SKU code in
                                    // the danger colour.
                                    if (mismatch) {
                                        // Needed total and code go into the need-of string.
                                        Text(
                                            stringResource(
                                                R.string.rz_need_of,
                                                items.sumOf { it.sku.qtyNeeded },
                                                first.sku.skuCode.orEmpty(),
                                            ),
                                            fontSize = 17.sp, fontWeight = FontWeight.Bold,
                                            color = p.dng,
                                        )
                                    }
                                }
                                // Count followed by a multiplication sign.
                                Text(
                                    "$count \u00D7", fontSize = 24.sp,
                                    fontWeight = FontWeight.ExtraBold, color = inkPrice(p),
                                )
                            }
                        }
                    }
                }
                // Box section; its header counts items, not units.
                if (toBox.isNotEmpty()) {
                    // Box icon with the item count.
                    CarryLabel(
                        Icons.Outlined.Inventory2,
                        stringResource(R.string.rz_to_box, toBox.size),
                    )
                    // One card for every box row.
                    RzCard(
                        Modifier.fillMaxWidth(),
                        p,
                        radius = Rz.noticeRadius,
                    ) {
                        // One row per item, ungrouped, unlike the packing section.
                        toBox.forEachIndexed { i, s ->
                            if (i > 0) {
                                // Divider between rows only.
                                Divider(color = tone(p, RzTone.BORDER))
                            }
                            // Same row layout as in the packing card.
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        horizontal = rzDev().pad,
                                        vertical = Rz.spaceSm,
                                    ),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
                            ) {
                                // Title over the code.
                                Column(Modifier.weight(1f)) {
                                    // Title text from skuTitle.
                                    Text(
                                        skuTitle(s.sku), fontSize = 19.sp,
                                        fontWeight = FontWeight.Bold, color = ink(p),
                                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                                    )
                                    // Dimmed code, one line.
                                    Text(
                                        s.sku.skuCode.orEmpty(), fontSize = 17.sp,
                                        color = inkDim(p), maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                }
                                // listOfNotNull drops a missing size, so only "×2" is left when
                                // there is no size.
                                Text(
                                    listOfNotNull(s.sku.size, "\u00D7${s.take.qty}").joinToString(" "),
                                    fontSize = 21.sp, fontWeight = FontWeight.Bold, color = ink(p),
                                )
                            }
                        }
                    }
                }
            }
        }
        // Fixed bottom panel with the continue button.
        RzPanel {
            // Continues the walk of the hall: opens the next place that is not crossed out, or
            // returns to the places list when there is none.
            RzButton(
                stringResource(R.string.rz_continue_hall, next?.locationCode.orEmpty()),
                actions.spotNext,
                RzBtn.Accent,
                Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Icon and bold label heading a section of the summary.
 */
@Composable
private fun CarryLabel(icon: ImageVector, text: String) {
    // The start padding indents the label slightly from the cards.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        modifier = Modifier.padding(start = Rz.spaceXs, top = Rz.spaceXxs),
    ) {
        // The icon is decorative, dimmed and not announced.
        Icon(icon, contentDescription = null, tint = inkDim(rzPalette()))
        // 17sp extra-bold text with a little letter spacing.
        Text(
            text,
            fontSize = 17.sp,
            fontWeight = FontWeight.ExtraBold,
            color = ink(rzPalette()),
            letterSpacing = 0.4.sp,
        )
    }
}

// Sections of the place-done screen: the failed-items block with a retry
// button and the list of placed SKUs with their quantities.
@Composable
fun PlaceDoneFailedSection(state: RzPlaceDoneState, palette: RzPalette, actions: RzActions) {
    // Failure text with order numbers, a retry hint and a retry button.
    Column(verticalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
        // Lines without an order number are skipped; the rest are joined with commas.
        val orders = state.failed.mapNotNull { it.line.mpOrderNumber }.joinToString(", ")
        // Missing failure text or blank orders are dropped before joining; with neither, the text
        // is empty.
        Text(
            listOfNotNull(state.failure?.let { it.text() }, orders.takeIf { it.isNotBlank() }).joinToString(" · "),
            color = palette.t2,
            style = RzText.hint,
        )
        // Fixed hint under the failure line.
        Text(stringResource(R.string.rz_retry_same), color = palette.t2, style = RzText.hint)
        // Retry is disabled while a retry is running.
        RzButton(
            label = stringResource(R.string.action_retry),
            onClick = actions.retrySpotFailed,
            kind = RzBtn.Warm,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.retrying,
        )
    }
}

/**
 * One row per batch, with the first item's SKU and the summed taken quantity. Each list must be
 * non-empty, because first() throws otherwise.
 */
@Composable
fun PlaceDoneSkuList(batches: Map<*, List<RzSent>>, palette: RzPalette) {
    // Rows stacked with no separators.
    Column {
        // The map keys are ignored; only the lists are read.
        batches.values.forEach { b ->
            val sku = b.first().sku
            // Photo, name column and quantity in one row.
            Row(
                modifier = Modifier.fillMaxWidth().padding(Rz.spaceSm),
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Photo at the place size.
                RzPhoto(sku.imageUrl, rzDev().placePhoto, Rz.photoQueueRadius)
                // Name over an optional code chip.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)) {
                    // A blank or missing name falls back to the SKU code.
                    Text(sku.productName.orEmpty().ifBlank { sku.skuCode.orEmpty() }, color = palette.text, style = RzText.nmCard)
                    // The chip is drawn only when a code exists, in monospace.
                    sku.skuCode?.let { RzChip(it, mono = true) }
                }
                // Total taken quantity of the batch, for example "×3".
                Text("×${b.sumOf { it.take.qty }}", color = palette.text, style = RzText.bigValue)
            }
        }
    }
}

// List of the orders placed once placing is done; tapping a row opens its spot order.
@Composable
private fun placeDoneItems(list: List<RzSent>, actions: RzActions, p: RzPalette) {
    // One tappable row per sent item, in list order.
    Column {
        // Tapping a row opens the spot order of its line.
        list.forEach { sent ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable(role = Role.Button) { actions.openSpotOrder(sent.line.lineId) }
                    .padding(Rz.spaceSm),
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Age badge of the line.
                AgeMini(sent.line.ageDays)
                // Small marketplace logo.
                MarketplaceLogo(sent.line.marketplace, Rz.logoSm)
                // Order number over the product name.
                Column(Modifier.weight(1f)) {
                    // Order number of the sent line.
                    OrderNumber(sent.line.mpOrderNumber)
                    // A missing product name shows as empty.
                    Text(sent.sku.productName ?: "", color = p.t2, style = RzText.cab)
                }
            }
        }
    }
}

/**
 * Footer after placing: a summary of the next place when there is one, then the navigation
 * buttons.
 */
@Composable
private fun ColumnScope.PlaceDoneBody(nextSpot: RozyskSpot?, palette: RzPalette, actions: RzActions) {
    // The summary line needs a next place.
    if (nextSpot != null) {
        // Label, order count and oldest age joined with a middle dot.
        val line = listOf(
            stringResource(R.string.rz_next_label, nextSpot.locationCode),
            pluralStringResource(R.plurals.rz_orders_count, nextSpot.ordersCount, nextSpot.ordersCount),
            stringResource(R.string.rz_place_oldest, nextSpot.oldestAgeDays),
        ).joinToString(" · ")
        // Caption style in the secondary colour.
        Text(line, style = RzText.cab, color = palette.t2)
    }
    // Buttons row.
    Row(
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With a next place the row splits 36/64 between back-to-places and next-place.
        if (nextSpot != null) {
            // The ghost kind keeps going back secondary.
            RzButton(
                stringResource(R.string.rz_to_places),
                actions.toSpots,
                RzBtn.Ghost,
                Modifier.weight(0.36f),
            )
            // The next-place button names its location code.
            RzButton(
                stringResource(R.string.rz_next_place, nextSpot.locationCode),
                actions.spotNext,
                RzBtn.Ok,
                Modifier.weight(0.64f),
            )
        } else {
            // Without a next place, going back is the only action and takes the full width in the
            // ok kind.
            RzButton(stringResource(R.string.rz_to_places), actions.toSpots, RzBtn.Ok, Modifier.fillMaxWidth())
        }
    }
}

/**
 * Smaller variant of CarryLabel: accent icon at the small icon size and label-style text.
 */
@Composable
private fun CarryLabelCompact(icon: ImageVector, text: String) {
    // Palette read once for both children.
    val p = rzPalette()
    // Top padding only.
    Row(
        modifier = Modifier.padding(top = Rz.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Decorative icon in the accent colour.
        Icon(icon, contentDescription = null, modifier = Modifier.size(Rz.iconSm), tint = p.acc)
        // Label style in the secondary colour.
        Text(text, style = RzText.label, color = p.t2)
    }
}

/**
 * A place being worked: the hero, its SKUs with their order lines, and the panel that records what
 * was taken into the confirmed cell. The line sheet and the other-shelf question open over it.
 */
@Composable
fun PlaceScreen(ui: RzUi, state: RzSpotState, actions: RzActions) {
    // Palette shared by the cards and the panel.
    val p = rzPalette()
    // Device metrics drive padding and the chip layout.
    val dev = rzDev()
    // A Box, so the sheets drawn after the column sit on top of it.
    Box(Modifier.fillMaxSize()) {
        // Bar, scrolling content and panel, top to bottom.
        Column(Modifier.fillMaxSize()) {
            // The bar title is the location code in monospace; back uses actions.back.
            RzBar(state.spot.locationCode, null, actions.back, mono = true)
            // The middle takes the height left over and scrolls.
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = dev.pad, vertical = Rz.spaceSm),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            ) {
                // The hero comes first in the scroll.
                PlaceHero(state)
                // The type check comes before wrongItemText, whose cast needs it.
                if (state.error is RzScanError.WrongItem) wrongItemText(state, p)
                // The first line not yet fully taken is the one the scan goes to next.
                val next = state.spot.skus.flatMap { it.lines }
                    .firstOrNull { state.taken(it) < it.qtyNeeded.coerceAtLeast(1) }?.lineId
                // One card per SKU of the spot, in spot order.
                for (sku in state.spot.skus) {
                    // Only a positive on-hand quantity yields the on-hand label.
                    val available = sku.qtyOnHand.takeIf { it > 0 }
                    // Each card gets the card radius.
                    RzCard(Modifier.fillMaxWidth(), p, Rz.pcRadius) {
                        // The next line id, computed over the whole spot, goes to every group, so
                        // at most one row in the place is highlighted.
                        SkuGroupContent(
                            actions = actions,
                            sku = sku,
                            chipsBelow = dev.bigFont && !dev.wide,
                            state = state,
                            takeAllLabel = ui.queue.cabinet.orEmpty(),
                            showLines = (sku.skuCode ?: "") in state.open,
                            dev = dev,
                            palette = p,
                            barcodeLabel = available?.let {
                                // Without stock the label is empty, and SkuGroupContent turns a
                                // blank label into null.
                                stringResource(R.string.rz_on_hand, pluralStringResource(R.plurals.units_pieces, it, it))
                            }.orEmpty(),
                            totalCount = sku.lines.sumOf { it.qtyNeeded.coerceAtLeast(1) },
                            takenPcs = state.takenIn(sku),
                            selectedLineId = next,
                        )
                    }
                }
            }
            // Fixed bottom panel, outside the scroll.
            RzPanel {
                // The cart quantity sets the count that drives the panel's buttons.
                placePanelContent(state, state.cartQty, p, actions, this)
                // Confirm-here is shown under the panel buttons until a place is set.
                if (state.here == null) confirmHereButton(actions)
            }
        }
        // The line sheet is drawn whenever a sheet line is set.
        if (state.sheetLine != null) LineSheet(state, actions)
        // The other-shelf question compares that shelf with the confirmed place, or with the
        // spot's code when none is confirmed.
        state.otherShelf?.let { OtherShelfSheet(it.shown(), state.here?.shown() ?: state.spot.locationCode, actions) }
    }
}
