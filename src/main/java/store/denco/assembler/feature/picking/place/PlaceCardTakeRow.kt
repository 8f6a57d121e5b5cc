/*
 * Renders one picking row of a place card along with its private helpers. TakeRow reads
 * TakeRowModel to work out whether the row is taken, ready or the cursor. From those states it
 * drives the background colour, a progress wash and a delayed exit slide, and it lays out the
 * photo, the name (RowName), the metadata and the quantity (QtyBlock). A non-null RowOrgans adds a
 * row of Organ pills wired to onUndo, onRest and onTakeAll, and expanded appends RowDetails.
 * Animation state is keyed on itemId, so when the same slot shows a different item, that item
 * starts with fresh exit and pop state.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Undo
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import store.denco.assembler.R
import store.denco.assembler.feature.picking.PickMotion
import store.denco.assembler.ui.component.placecard.cardDense
import store.denco.assembler.ui.component.placecard.cardTnum
import store.denco.assembler.ui.component.placecard.fixedSp
import store.denco.assembler.ui.theme.PlaceCard
import store.denco.assembler.ui.theme.PlaceV3
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

// One picking row: photo, name and quantity. A taken row slides out to the side, the optional organ row
// holds undo / take rest / write all, and `expanded` reveals the details below.
@Composable
fun TakeRow(
    m: TakeRowModel,
    organs: RowOrgans?,
    expanded: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onUndo: () -> Unit = {},
    onRest: () -> Unit = {},
    onTakeAll: () -> Unit = {},
) {
    // cardDense() picks the compact layout: dense rows draw the size badge inline in the name and
    // drop the separate badge-and-meta row.
    val dense = cardDense()
    // Any non-null took counts as taken, including zero, whatever its relation to need.
    val done = m.took != null
    // Ready means the target is reached but not yet taken: with need 3, picked 3 or more gives
    // ready, which turns the wash and the quantity green.
    val ready = !done && m.need != null && m.picked >= m.need
    // The cursor flag alone does not highlight the row; it must also be untouched (picked 0), not
    // taken, and have a known need.
    val isCursor = m.cursor && m.picked == 0 && !done && m.need != null

    // Taken wins over cursor, so a taken cursor row goes green rather than accent.
    val rowBg by animateColorAsState(
        targetValue = when { done -> PlaceV3.okSoft; isCursor -> PlaceV3.accentSoft; else -> PlaceV3.surface },
        animationSpec = PickMotion.std(), label = "row-bg",
    )
    // Progress wash = picked / need, clamped to [0,1]; none once taken or when need is unknown or zero.
    val fillFrac = if (done || m.need == null || m.need == 0) 0f
        else (m.picked.toFloat() / m.need).coerceIn(0f, 1f)
    // The wash width springs toward fillFrac: need 4 and picked 3 gives 0.75, while picked 6
    // clamps to 1.
    val fillWidth by animateFloatAsState(
        targetValue = fillFrac, animationSpec = PickMotion.springGentle(), label = "row-fill",
    )
    // Once taken, the row waits 900 ms, then slides right and fades out.
    val leave = remember(m.itemId) { Animatable(0f) } // 0 = present, 1 = gone
    // Keyed on itemId and done, so the effect restarts whenever the item changes or took switches
    // between null and non-null; cancelling during the 900 ms delay stops the slide before it begins.
    LaunchedEffect(m.itemId, done) {
        if (done) { delay(900); leave.animateTo(1f, PickMotion.std()) } else leave.snapTo(0f)
    }
    // graphicsLayer translationX works in pixels, so the flight distance is converted here from
    // dp.
    val flightPx = with(LocalDensity.current) { PlaceV3.flight.toPx() }

    // The modifier order matters: graphicsLayer wraps everything after it, so the fade and shift
    // also move the background and wash. drawBehind follows background, so the wash paints over
    // the colour but under the content. Padding comes last, so the wash spans the full row width.
    Column(
        modifier = modifier
            .testTag(PLACE_TAKE_ROW_TAG)
            .semantics { selected = m.cursor && !done }
            .fillMaxWidth()
            .graphicsLayer {
                // leave.value is read inside the graphicsLayer block, so each animation frame
                // updates only the layer and does not recompose the row.
                alpha = 1f - leave.value
                translationX = flightPx * leave.value
            }
            .background(rowBg)
            .drawBehind {
                // Skipping a zero fraction also avoids a zero-width wash, where the gradient stop
                // (w - feather) / w would divide by zero.
                if (fillWidth > 0f) {
                    val w = size.width * fillWidth
                    if (ready) {
                        drawRect(color = PlaceV3.okSoft, size = Size(w, size.height))
                    } else {
                        // Accent fill with a feathered trailing edge.
                        val feather = minOf(PlaceV3.feather.toPx(), w)
                        // The wash is solid accent up to w minus feather, then fades to
                        // transparent at the right edge of the wash.
                        val stops = arrayOf(
                            0f to PlaceV3.accentFill,
                            (w - feather) / w to PlaceV3.accentFill,
                            1f to Color.Transparent,
                        )
                        // The gradient runs from 0 to w, the wash's own width, so the stop
                        // fractions are relative to the filled part and not to the whole row.
                        drawRect(brush = Brush.horizontalGradient(*stops, startX = 0f, endX = w), size = Size(w, size.height))
                    }
                }
            }
            .pressScaled(onClick = onClick)
            .padding(horizontal = PlaceV3.padH, vertical = PlaceV3.gap8),
    ) {
        // The main row is at least rowMin tall, so rows with short names keep the same height.
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = PlaceV3.rowMin),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(PlaceV3.gap8),
        ) {
            // ── Thumb ──
            PhotoFrame(
                url = m.photo,
                scan = isCursor,
            )

            // ── Text column ──
            Column(modifier = Modifier.weight(1f)) {
                RowName(m, dense, done) // size badge + name, ellipsis 2 lines
                // In the non-dense layout the badge sits beside the meta, and the meta takes the
                // remaining width through weight.
                if (!dense) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(PlaceV3.gap8)) {
                        // The badge is shown only for a non-blank size; a null or blank size
                        // leaves the meta alone on the line.
                        if (!m.size.isNullOrBlank()) SizeBadge(m.size, closed = done)
                        RowMeta(m.article, m.barcode, modifier = Modifier.weight(1f))
                    }
                } else {
                    // In the dense layout RowName already carries the size inline, so only the
                    // meta is shown here.
                    RowMeta(m.article, m.barcode)
                }
            }

            // ── Qty block ──
            QtyBlock(m, m.picked, ready)
        }

        // ── Organ row: undo, take rest, write all ──
        if (organs != null) {
            // Twin means both rest and takeAll are present; the row then uses the tighter
            // organGap3 spacing and the Organ padding for three pills.
            val twin = organs.rest != null && organs.takeAll != null
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = PlaceV3.gap4),
                horizontalArrangement = Arrangement.spacedBy(if (twin) PlaceV3.organGap3 else PlaceV3.gap8),
                verticalAlignment = Alignment.Top,
            ) {
                // Undo is shown whenever organs is non-null; only rest and takeAll depend on their
                // fields.
                Organ(stringResource(R.string.pcard_undo_one), Tone.Neutral, twin, onUndo, icon = true)
                organs.rest?.let { rest ->
                    val restLabel = if (organs.takeAll != null) stringResource(R.string.pcard_rest_short, rest)
                        else stringResource(R.string.pcard_take_rest, rest)
                    // Rest and take-all both take weight 1f, so they split the leftover width
                    // equally, while undo keeps its natural width.
                    Organ(restLabel, Tone.Soft, twin, { onRest() }, Modifier.weight(1f))
                }
                organs.takeAll?.let {
                    Organ(stringResource(R.string.pcard_write_all), Tone.Primary, twin, onTakeAll, Modifier.weight(1f))
                }
            }
        }

        // ── Expanded details ──
        if (expanded) RowDetails(m)
    }
}

// Row name in SemiBold, dimmed to ink2 once the row is closed. Dense rows carry the size badge inline
// in front of the name.
@Composable
private fun RowName(model: TakeRowModel, dense: Boolean, closed: Boolean) {
    // Dense rows use a taller fixedSp line height than the 18 sp of the normal layout.
    val textStyle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        color = if (closed) PlaceV3.ink2 else WarehouseTokens.stockInk,
        lineHeight = if (dense) fixedSp(24f) else 18.sp,
    )
    // The inline badge path is used only for dense rows with a non-blank size; every other case
    // falls through to plain text.
    if (dense && !model.size.isNullOrBlank()) {
        // The placeholder is as wide as the measured size text plus the badge padding and gap,
        // so the name flows right after the inline badge.
        val measurer = rememberTextMeasurer()
        val density = LocalDensity.current
        // Only the measured width is used: the size text is measured bold, tabular and single-line
        // at the badge font size.
        val digitPx = measurer.measure(
            text = model.size,
            style = TextStyle(
                fontSize = fixedSp(badgeSp(true, false)),
                fontWeight = FontWeight.Bold,
                fontFeatureSettings = "tnum",
                letterSpacing = (-0.2).sp,
            ),
            softWrap = false,
            maxLines = 1,
        ).size.width
        // Placeholder sizes must be in sp. For example, at density 2 a 20 px size plus 4 dp
        // padding on each side and a 4 dp gap gives 20 + 24 = 44 px, which is 22 sp at font scale
        // 1.
        val badgeWidthSp = with(density) { (digitPx + (PlaceV3.sizeBadgePadH * 2 + PlaceV3.sizeBadgeGap).toPx()).toSp() }
        val badgeHeightSp = with(density) { PlaceV3.sizeBadgeHDense.toSp() }
        val annotated = buildAnnotatedString {
            // The bracketed size is the alternate text stored in the string in place of the
            // placeholder.
            appendInlineContent(INLINE_SIZE, "[${model.size}]")
            append(model.name.glued())
        }
        Text(
            text = annotated,
            style = textStyle,
            inlineContent = mapOf(
                INLINE_SIZE to InlineTextContent(
                    Placeholder(badgeWidthSp, badgeHeightSp, PlaceholderVerticalAlign.Center),
                ) {
                    // The badge adds its own end padding equal to sizeBadgeGap, matching the gap
                    // already counted in the placeholder width.
                    SizeBadge(
                        size = model.size,
                        modifier = Modifier.padding(end = PlaceV3.sizeBadgeGap),
                        closed = closed,
                    )
                },
            ),
            maxLines = if (dense) 2 else 2,
            overflow = TextOverflow.Ellipsis,
        )
    } else {
        // Plain name without the inline badge: used for non-dense rows and for dense rows with no
        // size.
        Text(
            text = model.name.glued(),
            style = textStyle,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// Qty block: once took is set, a check with «taken» or the partial «N of M» caption; until then the figure
// (have when need is unknown, else picked once started, else need) with its caption. The figure pops
// whenever picked changes.
@Composable
private fun QtyBlock(model: TakeRowModel, picked: Int, full: Boolean) {
    val dense = cardDense()
    // Pop on value change: snap to scale 1.22 / alpha 0.5, then settle back to 1.
    val popScale = remember(model.itemId) { Animatable(1f) }
    val popAlpha = remember(model.itemId) { Animatable(1f) }
    // lastHas starts at the current picked value, so the first run of the effect sees no change
    // and the figure does not pop on first display.
    val lastHas = remember(model.itemId) { mutableStateOf(picked) }
    LaunchedEffect(picked) {
        // Only a real change pops the figure: picked going from 2 to 3 snaps to the pop values and
        // then animates back.
        if (picked != lastHas.value) {
            lastHas.value = picked
            popScale.snapTo(1.22f); popAlpha.snapTo(0.5f)
            // Inside coroutineScope the two animateTo calls run in sequence: alpha stays at 0.5
            // until the scale spring finishes, then fades back in.
            coroutineScope { popScale.animateTo(1f, PickMotion.springBounce()); popAlpha.animateTo(1f, PickMotion.std()) }
        }
    }
    // Colour order: green once full; stock ink for an idle figure (nothing picked and either not
    // the cursor or already taken); link colour otherwise.
    val qColor by animateColorAsState(
        targetValue = when {
            full -> PlaceV3.okInk
            picked <= 0 && (!model.cursor || model.took != null) -> WarehouseTokens.stockInk
            else -> PlaceV3.link
        },
        animationSpec = PickMotion.std(), label = "qty-ink",
    )
    // A fixed column width keeps the quantities aligned from row to row; unbounded
    // wrapContentWidth lets wider content spill toward the start while staying end-aligned.
    Column(
        modifier = Modifier.width(if (dense) PlaceV3.qtyDense else PlaceV3.qty).wrapContentWidth(Alignment.End, unbounded = true),
        horizontalAlignment = Alignment.End,
    ) {
        // Copying took into a local val lets the comparison with need below treat it as a non-null
        // Int inside the lambda.
        val took = model.took
        AnimatedContent(
            targetState = took != null,
            transitionSpec = { fadeIn(PickMotion.std()) togetherWith fadeOut(PickMotion.std()) },
            label = "qty-done",
        ) { isDone ->
            if (isDone && took != null) {
                // Partial means fewer taken than needed: took 2 of need 5 gives the N-of-M caption
                // in ink2, and took 5 gives the taken label. An unknown need is never partial.
                val partial = model.need != null && took < model.need
                // A fresh Animatable per mount, so the check scales in each time the done state appears.
                val checkScale = remember { Animatable(0.55f) }
                LaunchedEffect(Unit) { checkScale.animateTo(1f, PickMotion.std()) }
                Column(horizontalAlignment = Alignment.End) {
                    Icon(
                        Icons.Outlined.Check, null,
                        modifier = Modifier.size(PlaceV3.check).scale(checkScale.value),
                        tint = if (model.queued) PlaceV3.ink2 else PlaceV3.okInk,
                    )
                    Text(
                        text = if (partial) stringResource(R.string.pick_ui_outcome_partial, took, model.need ?: took)
                            else stringResource(R.string.pick_place_taken_label),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        color = if (partial || model.queued) PlaceV3.ink2 else PlaceV3.okInk,
                        lineHeight = 16.sp,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
            } else {
                // Examples: need null with have 7 shows 7; need 5 with picked 2 shows 2; need 5
                // with picked 0 shows 5.
                val figure = when {
                    model.need == null -> model.have
                    picked > 0 -> picked
                    else -> model.need
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        text = "$figure",
                        style = cardTnum,
                        fontSize = fixedSp(NUMBER_SP),
                        lineHeight = fixedSp(NUMBER_LH),
                        fontWeight = FontWeight.Bold,
                        letterSpacing = (-0.6).sp,
                        color = qColor,
                        softWrap = false,
                        maxLines = 1,
                        modifier = Modifier.graphicsLayer {
                            // Reading the pop values inside graphicsLayer limits each animation
                            // frame to a layer update.
                            scaleX = popScale.value; scaleY = popScale.value; this.alpha = popAlpha.value
                        },
                    )
                    // The caption follows the same three cases as the figure, so the number and
                    // its word always describe the same quantity.
                    val sub = when {
                        model.need == null -> stringResource(R.string.pcard_have_word)
                        picked > 0 -> stringResource(R.string.pcard_have_short, model.need)
                        else -> stringResource(R.string.pcard_pill_take)
                    }
                    Text(
                        text = sub,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        color = PlaceV3.ink2,
                        lineHeight = 16.sp,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

// One organ: a rounded, press-scaled pill at least organH tall, filled and inked by its tone; `three`
// tightens the horizontal padding when rest and take-all share the row; `icon` adds the undo glyph.
@Composable
private fun Organ(
    label: String,
    tone: Tone,
    three: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: Boolean = false,
) {
    // Each tone maps to a fill and an ink; Primary puts surface-coloured text on the accent fill.
    val (fill, ink) = when (tone) {
        Tone.Neutral -> PlaceV3.neutralFill to WarehouseTokens.stockInk
        Tone.Soft -> PlaceV3.accentFill to PlaceV3.link
        Tone.Primary -> WarehouseTokens.stockAccent to PlaceV3.surface
    }
    // The clip comes before background, so the fill takes the rounded shape. The padding comes
    // after pressScaled, so the inner padding is part of the pressable pill.
    Row(
        modifier = modifier
            .heightIn(min = PlaceV3.organH)
            .clip(RoundedCornerShape(PlaceCard.kindPillRadius))
            .background(fill)
            .pressScaled(onClick = onClick)
            .padding(horizontal = if (three) PlaceV3.organPad3 else PlaceCard.organPadH),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(PlaceV3.gap4, Alignment.CenterHorizontally),
    ) {
        if (icon) {
            // The undo glyph appears only when icon is true, which here is only for the undo pill.
            Icon(Icons.AutoMirrored.Outlined.Undo, null, modifier = Modifier.size(PlaceCard.icon20), tint = ink)
        }
        Text(text = label, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = ink, softWrap = false, maxLines = 1)
    }
}

// Expanded details under a hairline: size, full name, article, barcode, then one line per order
// (number, pieces, marketplace, ordered-at HH:mm in tnum).
@Composable
private fun RowDetails(model: TakeRowModel) {
    Column(
        modifier = Modifier.padding(top = PlaceV3.gap8),
        verticalArrangement = Arrangement.spacedBy(PlaceV3.gap4),
    ) {
        // The hairline divider is the first child, so the spacedBy gap also separates it from the
        // first detail line.
        HorizontalDivider(thickness = PlaceCard.hairline, color = PlaceV3.hair2)
        // The size line appears only for a non-blank size; its badge shows the taken look once
        // took is set.
        if (!model.size.isNullOrBlank()) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(PlaceV3.gap8)) {
                Text(
                    text = stringResource(R.string.pick_ui_size_label),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = PlaceV3.ink2,
                    lineHeight = 20.sp,
                )
                SizeBadge(model.size, closed = model.took != null)
            }
        }
        Text(
            text = model.name.glued(),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            color = WarehouseTokens.stockInk,
            lineHeight = 20.sp,
        )
        Text(
            text = stringResource(R.string.pcard_row_article, model.article),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            color = PlaceV3.ink2,
            lineHeight = 20.sp,
        )
        // A null or blank barcode shows the no-barcode string instead of an empty formatted value.
        Text(
            text = if (model.barcode.isNullOrBlank()) stringResource(R.string.pcard_meta_no_barcode)
                else stringResource(R.string.pcard_row_barcode, model.barcode),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            color = PlaceV3.ink2,
            lineHeight = 20.sp,
            style = cardTnum,
        )
        // listOfNotNull drops a null order number, a null marketplace, and the time when orderedAt
        // is shorter than TIME_END characters; the remaining parts are joined with middle dots.
        model.orders.forEach { order ->
            val bits = listOfNotNull(
                order.orderNumber,
                pluralStringResource(R.plurals.units_pieces, order.qty, order.qty),
                order.marketplace,
                order.orderedAt.takeIf { it.length >= TIME_END }?.substring(TIME_START, TIME_END), // HH:mm
            )
            Text(text = bits.joinToString(" · "), fontSize = 14.sp, fontWeight = FontWeight.Medium, color = PlaceV3.ink2, lineHeight = 20.sp, style = cardTnum)
        }
    }
}

const val PLACE_STEP_TEXT_TAG = "place_card_step_text"
const val PLACE_STEP_RIGHT_TAG = "place_card_step_right"
/**
 * This key links appendInlineContent in RowName to the matching entry in its inlineContent map, so
 * both uses must stay equal.
 */
private const val INLINE_SIZE = "size"
/**
 * The figure size and line height are passed through fixedSp rather than used as plain sp.
 */
private const val NUMBER_SP = 28f
private const val NUMBER_LH = 32f
/**
 * substring(TIME_START, TIME_END) keeps characters 11 to 15 of orderedAt, five characters in all.
 */
private const val TIME_START = 11
private const val TIME_END = 16

const val PLACE_CLOSED_TAG = "place_card_closed"
const val PLACE_FOLD_TAG = "place_card_fold"
const val PLACE_LIST_HEADER_TAG = "place_card_list_header"
/**
 * This tag is applied to the outer Column of every TakeRow.
 */
const val PLACE_TAKE_ROW_TAG = "place_card_take"
