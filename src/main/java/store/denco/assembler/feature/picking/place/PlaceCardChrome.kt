/*
 * Turns the picking screen's place state into a one-row strip and draws it. stripSpec reads a
 * UiState and the caller's show flags and builds a StripSpec; PlaceStrip renders that spec as a
 * progress ring, then either a code with caption or a title with detail, then a verdict.
 * PlaceStripOverlay is a separate board that fades in under the strip when open. The composables
 * keep their own state: a shake offset keyed on shakeKey and a delayed spinner keyed on spec.busy.
 * stripCode, scanLevel and summaryText format codes and counts for both.
 */
package store.denco.assembler.feature.picking.place

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import store.denco.assembler.R
import store.denco.assembler.feature.picking.PickMotion
import store.denco.assembler.ui.component.placecard.CardLevel
import store.denco.assembler.ui.component.placecard.Crumb
import store.denco.assembler.ui.component.placecard.CrumbChip
import store.denco.assembler.ui.component.placecard.cardDense
import store.denco.assembler.ui.component.placecard.cardTnum
import store.denco.assembler.ui.component.placecard.fixedSp
import store.denco.assembler.ui.component.placecard.kindIcon
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.PlaceCard
import store.denco.assembler.ui.theme.PlaceV3
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Test tag on the strip row, so tests can find and click it.
 */
const val PLACE_STRIP_TAG = "place_card_strip"

/** Test tag of the up chip. */
const val PLACE_STRIP_UP_TAG = "place_card_strip_up"
/**
 * Code font sizes are passed through fixedSp; the dense size applies when cardDense() is true.
 */
private const val CODE_SP = 26f
private const val CODE_DENSE_SP = 24f
private const val CODE_LH = 30f
/** Line height of the code when a caption sits above it. */
private const val CODE_LH_CAP = 28f
/**
 * Verdict number size and line height; dense mode reuses CODE_DENSE_SP instead of VERDICT_SP.
 */
private const val VERDICT_SP = 28f
private const val VERDICT_LH = 28f

/** Number of trailing code characters shown. */
private const val TAIL = 4

/** The spinner shows only once busy lasts longer than this. */
private const val SPINNER_DELAY_MS = 300L

/**
 * A full turn, scaled by the ring's progress fraction to get the arc sweep.
 */
private const val ARC_FULL = 360f

/**
 * Negated when drawing, so the arc starts at the top: -90° is twelve o'clock in the canvas angle
 * system.
 */
private const val ARC_START = 90f

/** Builds what the strip shows for the current place state. */
fun stripSpec(
    context: Context, state: UiState, dense: Boolean,
    errShown: Boolean, readyShown: Boolean, closedShown: Boolean,
    failures: Int = 0,
): StripSpec {
    // A blank level code falls back to the place code, so the strip always has a code to show and
    // announce.
    val code = state.levelCode().ifBlank { state.placeCode }
    // Before the tree loads, the level is guessed from the code's first letter through scanLevel.
    val lvl = if (state.tree != null) state.cardLevel() else scanLevel(code)
    // Non-null only while an open box exists; it then becomes the up chip and also blocks the
    // pallet-row progress below.
    val fallbackTitle = state.openBox()?.let {
        (state.tree?.code ?: state.placeCode).takeLast(TAIL)
    }
    // Null when no container cell is assigned, which rules out the two titled captions.
    val assigned = state.containerCell?.removePrefix("DENCO:")
    // Same tail as fallbackTitle, but computed whether or not a box is open, so the ready and
    // caption strings can use it.
    val width = (state.tree?.code ?: state.placeCode).takeLast(TAIL)
    // Caption choice, first match wins. With an open box and cell "DENCO:A1", the box caption gets
    // "A1" and the tail. With an open box and no cell, the pallet title gets the tail. A pallet
    // with a cell gets the pallet caption. Otherwise there is no caption.
    val title = when {
        fallbackTitle != null && assigned != null -> context.getString(
            if (dense) R.string.pcard_strip_cap_box_short else R.string.pcard_strip_cap_box,
            assigned,
            width,
        )
        fallbackTitle != null -> context.getString(R.string.pcard_title_pallet, width)
        lvl == CardLevel.Pallet && assigned != null -> context.getString(
            if (dense) R.string.rcv_place_short else R.string.pcard_strip_cap_pallet,
            assigned,
        )
        else -> null
    }
    // Every branch below copies this base, so code, icon, up chip and caption carry through unless
    // a branch overrides them.
    val base = StripSpec(
        tone = StripTone.Take, icon = kindIcon(lvl), code = code, up = fallbackTitle,
        caption = title, progress = state.placeFraction(),
    )
    // Pallet-row progress is only used when no box is open.
    val row = state.palletProgress()?.takeIf { fallbackTitle == null }
    // Only warnings and refusals that the caller still shows reach the strip.
    val fault = state.outcome?.takeIf { errShown && (it.level == Outcome.Level.Warn || it.level == Outcome.Level.Refuse) }
    // Only used while the caller still shows the ready message.
    val ready = state.readyBox()?.takeIf { readyShown }

    // Branch order is the priority. First comes loading, then load failure, a shown fault, a ready
    // box and the closed place. After those come empty, nothing left, row progress and plain take.
    // Moving a branch changes which state wins.
    return when {
        // Busy starts StripRing's delayed spinner, and skeleton puts a placeholder in place of the
        // verdict.
        !state.loaded && state.loading -> base.copy(busy = true, skeleton = true)
        // From the second failure on, the detail asks for a senior instead of a retry: failures =
        // 1 gives the retry text, 2 gives the call-senior text. The outcome text is only used when
        // present, and progress 0 empties the ring.
        !state.loaded -> base.copy(
            tone = StripTone.Err,
            icon = Icons.Outlined.CloudOff,
            title = state.outcome?.text ?: context.getString(R.string.rcv_refusal_offline),
            detail = if (failures >= 2) context.getString(R.string.pcard_err_call_senior)
                   else state.outcome?.detail ?: context.getString(R.string.pcard_err_retry),
            progress = 0f,
        )
        // Setting title switches PlaceStrip to its title/detail column. StripVerdict is then not
        // drawn at all.
        fault != null -> base.copy(
            tone = StripTone.Err,
            icon = Icons.Outlined.WarningAmber,
            title = fault.text,
            detail = fault.detail,
            progress = 0f,
        )
        // A ready box points on to the next box, or back to the place.
        ready != null -> base.copy(
            tone = StripTone.Ok,
            icon = Icons.Outlined.Check,
            title = context.getString(
                if (dense) R.string.pcard_strip_ready_short else R.string.pcard_strip_ready,
                ready.code.orEmpty().takeLast(TAIL),
            ),
            detail = if (state.verifyingRoot) context.getString(R.string.pick_place_verifying_pallet)
            else state.boxAfter(ready)?.let { next ->
                context.getString(R.string.pcard_strip_go_next, (next.code ?: "").takeLast(TAIL))
            } ?: context.getString(R.string.pcard_strip_back, width),
            progress = 1f,
        )
        // The number is the sum of took over takenHere(). Caption is cleared so only the taken
        // label and total show.
        closedShown -> base.copy(
            tone = StripTone.Ok,
            icon = Icons.Outlined.Check,
            label = context.getString(R.string.pick_place_taken_label),
            number = state.takenHere().sumOf { it.took },
            caption = null,
            progress = 1f,
        )
        // && binds tighter than ||, so the place counts as empty when there is no tree, no level
        // node, or no lines, demand and stock at all. Passing this branch is what keeps the
        // state.levelNode()!! calls below from failing.
        state.tree == null || state.levelNode() == null || state.totalLines == 0 && state.demand.isEmpty() && state.stock.isEmpty() ->
            base.copy(tone = StripTone.Idle, word = context.getString(R.string.cm_split_empty))
        // The level node exists here, since the earlier branch already handled null. Zero left
        // gives the idle "nothing" word instead of a count.
        state.takeLeft(state.levelNode()!!) == 0 -> base.copy(
            tone = StripTone.Idle,
            word = context.getString(R.string.pcard_strip_nothing),
        )
        // Shows boxes done of boxes in the label, and the verdict reads "took of need" through the
        // partial-outcome string.
        row != null -> base.copy(
            label = context.getString(R.string.pcard_strip_boxes, row.boxesDone, row.boxes),
            number = row.took,
            of = row.need,
        )
        else -> base.copy(
            label = context.getString(R.string.pcard_pill_take),
            number = state.leftNow(state.levelNode()!!),
        )
    }
}

/** What the code tells before the server replies: P=PLT, B=BOX, R=RACK; everything else is a cell. */
fun scanLevel(code: String): CardLevel {
    // An empty code gives null here, and null falls to Cell. uppercaseChar makes "p7" and "P7"
    // both Pallet.
    val head = code.firstOrNull()?.uppercaseChar()
    return when (head) {
        'P' -> CardLevel.Pallet
        'B' -> CardLevel.Box
        'R' -> CardLevel.Rack
        else -> CardLevel.Cell
    }
}

/** Place strip: ring, code or title, and the verdict on the right; shakes when [shakeKey] changes. */
@Composable
fun PlaceStrip(
    spec: StripSpec, shakeKey: Any?, onToggle: () -> Unit, onUp: () -> Unit, modifier: Modifier = Modifier,
) {
    // Read once per composition; it picks the strip height and the code font size.
    val dense = cardDense()
    // Each tone maps to a background and ink pair; the ink colours text, icon tint and ring arc
    // downstream.
    val (bg, ink) = when (spec.tone) {
        StripTone.Take -> PlaceV3.surface to WarehouseTokens.stockInk
        StripTone.Ok -> PlaceV3.okSoft to PlaceV3.okInk
        StripTone.Err -> PlaceV3.errSoft to PlaceV3.errInk
        StripTone.Idle -> PlaceV3.idleSoft to PlaceV3.idleInk
    }
    // Background colour changes animate instead of jumping when the tone flips.
    val bgAnim by animateColorAsState(bg, PickMotion.std(), label = "strip-bg")
    // Offset in dp; it stays 0 until shakeKey changes.
    val shake = remember { Animatable(0f) }
    // Runs again only when shakeKey changes to a different value, so repeating the same key does
    // not shake again.
    LaunchedEffect(shakeKey) {
        // A null key means no shake; this covers the first composition when nothing has failed.
        if (shakeKey == null) return@LaunchedEffect
        // The offset jumps to 9 dp and springs back to 0; graphicsLayer turns it into a pixel
        // shift of the whole row.
        shake.snapTo(9f)
        shake.animateTo(0f, PickMotion.springShake())
    }
    val density = LocalDensity.current
    // Secondary ink: grey on the take tone, the tone's own ink otherwise.
    val inkSoft = if (spec.tone == StripTone.Take) PlaceV3.ink2 else ink

    // graphicsLayer comes before background, so the colour shakes with the content. drawHair comes
    // before padding, so the hairline spans the full row width.
    Row(
        modifier = modifier.testTag(PLACE_STRIP_TAG)
            .fillMaxWidth()
            .height(if (dense) PlaceCard.stripDense else PlaceCard.strip)
            .graphicsLayer { translationX = with(density) { shake.value.dp.toPx() } }
            .background(bgAnim)
            .clickable(onClick = onToggle)
            .semantics { contentDescription = spec.code }
            .drawHair()
            .padding(start = PlaceV3.stripPadStart, end = PlaceV3.stripPadEnd),
        horizontalArrangement = Arrangement.spacedBy(PlaceV3.gap8),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The up chip only appears while a box is open, which is when stripSpec sets up.
        spec.up?.let { UpChip(it, onUp) }
        StripRing(spec, inkSoft, ink)

        // Title mode is used for load failures, faults and ready boxes. It drops the code and the
        // verdict and shows two clipped lines.
        if (spec.title != null) {
            Column(Modifier.weight(1f)) {
                Text(
                    spec.title, color = ink, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                    lineHeight = 18.sp, maxLines = 1, overflow = TextOverflow.Clip,
                )
                spec.detail?.let {
                    Text(
                        it, color = ink, fontSize = 14.sp, fontWeight = FontWeight.Medium,
                        lineHeight = 18.sp, maxLines = 1, overflow = TextOverflow.Clip,
                    )
                }
            }
        } else {
            // Code mode: an optional caption above the code, with the verdict to the right.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                spec.caption?.let {
                    Text(
                        it, color = inkSoft, fontSize = 14.sp, fontWeight = FontWeight.Medium,
                        lineHeight = 16.sp, maxLines = 1, softWrap = false, overflow = TextOverflow.Clip,
                    )
                }
                // With a caption the code's line height drops from 30 to 28, so both lines fit the
                // fixed strip height.
                Text(
                    stripCode(spec.code, inkSoft),
                    modifier = Modifier.semantics { heading() },
                    color = ink,
                    fontSize = fixedSp(if (dense) CODE_DENSE_SP else CODE_SP),
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (-0.022).em,
                    lineHeight = fixedSp(if (spec.caption != null) CODE_LH_CAP else CODE_LH),
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Clip,
                    style = cardTnum,
                )
            }
            // Only drawn in code mode; a spec with neither word, number nor skeleton draws nothing
            // here.
            StripVerdict(spec, ink)
        }
    }
}

/** Board under the strip with the location crumbs, the summary and the code. */
@Composable
fun PlaceStripOverlay(
    open: Boolean,
    code: String,
    crumbs: List<Crumb>,
    summary: String?,
    onClose: () -> Unit,
    onCrumb: (Crumb) -> Unit,
) {
    val dense = cardDense()
    // Fades in and out; the content leaves the composition once hidden.
    AnimatedVisibility(
        open,
        enter = fadeIn(PickMotion.std()),
        exit = fadeOut(PickMotion.std()),
    ) {
        val shape = RoundedCornerShape(
            bottomEnd = PlaceV3.radiusGroup, bottomStart = PlaceV3.radiusGroup,
        )
        // A tap anywhere on the board closes it.
        Column(
            Modifier
                .fillMaxWidth()
                .shadow(PlaceV3.e2, shape)
                .background(PlaceV3.surface)
                .clickable(onClick = onClose)
                .padding(
                    start = Dimens.spaceSm,
                    top = PlaceV3.gap8,
                    end = Dimens.spaceSm,
                    bottom = PlaceV3.padH,
                ),
            verticalArrangement = Arrangement.spacedBy(PlaceV3.gap8),
        ) {
            // The crumb row is skipped entirely when there are no crumbs.
            if (crumbs.isNotEmpty()) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(PlaceV3.gap8)) {
                    crumbs.forEach { crumb ->
                        CrumbChip(crumb, dense) {
                            // The board closes before the crumb callback runs, so navigation never
                            // leaves it open.
                            onClose()
                            onCrumb(crumb)
                        }
                    }
                }
            }
            summary?.let {
                Text(
                    it,
                    color = WarehouseTokens.stockInk,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 20.sp,
                )
            }
            // The full code, untruncated, unlike the strip's tail form.
            Text(
                code,
                color = PlaceV3.ink2,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 20.sp,
                style = cardTnum,
            )
        }
    }
}

@Composable
private fun UpChip(tail: String, onClick: () -> Unit) {
    // The accessibility description is an ellipsis plus the code tail, so the icon itself gets a
    // null description.
    Box(
        modifier = Modifier.testTag(PLACE_STRIP_UP_TAG).size(PlaceV3.up)
            .coachTarget("up")
            .clickable(onClick = onClick)
            .semantics { contentDescription = "…$tail" },
        contentAlignment = Alignment.Center,
    ) {
        Icon(Icons.Outlined.ArrowUpward, null, Modifier.size(PlaceV3.upIcon), tint = PlaceV3.link)
    }
}

/** Progress ring with the kind icon; a spinner replaces the icon once busy lasts past the delay. */
@Composable
private fun StripRing(spec: StripSpec, tint: Color, ink: Color) {
    // Re-created as false whenever busy changes, so ending busy hides the spinner at once.
    val spinning = remember(spec.busy) { mutableStateOf(false) }
    // If busy ends within 300 ms the effect is cancelled, and the spinner never flashes for short
    // loads.
    LaunchedEffect(spec.busy) { if (spec.busy) { delay(SPINNER_DELAY_MS); spinning.value = true } }
    // Animates toward the target fraction, so a jump from 0.4 to 1 sweeps the ring smoothly.
    val value by animateFloatAsState(spec.progress, PickMotion.springGentle(), label = "ring")
    val track = if (spec.tone == StripTone.Ok) PlaceV3.okRingTrack else PlaceV3.ringTrack
    // On the take tone the arc turns to the ok ink once progress reaches 1. Other tones use their
    // own ink.
    val arc = when (spec.tone) {
        StripTone.Take -> if (spec.progress >= 1f) PlaceV3.okInk else WarehouseTokens.stockAccent
        else -> ink
    }
    val stroke = PlaceV3.ringStroke
    val em = LocalDensity.current
    val strokePx = with(em) { stroke.toPx() }
    Box(
        Modifier.size(PlaceV3.ring).padding(start = PlaceV3.gap4 / 2f),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.size(PlaceV3.ring)) {
            // Inset by half the stroke so the ring stays inside the canvas.
            val sw = strokePx
            // The stroke is centred on the path, so the drawing box shrinks by one stroke width.
            // On a 40 px canvas with a 4 px stroke, side is 36, the radius is 18 and the arc box
            // runs from 2 to 38. The outer edge then touches the canvas edge.
            val side = size.width - sw
            val top = size.height - sw
            val inset = sw / 2f
            drawCircle(color = track, radius = side / 2f, style = Stroke(sw))
            // Sweep is 360 × value, clockwise from the top: value 0.25 draws a quarter from twelve
            // to three o'clock. Nothing is drawn at 0, so no round cap dot shows.
            if (value > 0f) drawArc(
                color = arc, startAngle = -ARC_START, sweepAngle = ARC_FULL * value, useCenter = false,
                topLeft = Offset(inset, inset), size = Size(side, top),
                style = Stroke(width = sw, cap = StrokeCap.Round),
            )
        }
        // The spinner takes the icon's place inside the ring; the ring itself keeps drawing.
        if (spinning.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(PlaceCard.icon16),
                color = WarehouseTokens.stockAccent,
                strokeWidth = PlaceCard.retryBorder,
            )
        } else Icon(spec.icon, null, Modifier.size(PlaceV3.ringIcon), tint = tint)
    }
}

/** Right-side verdict: a loading placeholder, a word, or a number with its unit. */
@Composable
private fun StripVerdict(spec: StripSpec, ink: Color) {
    val dense = cardDense()
    // Skeleton wins over word and number, so a loading spec shows only the grey bar.
    if (spec.skeleton) {
        Box(
            Modifier
                .size(PlaceV3.stripSkeletonW, PlaceV3.stripSkeletonH)
                .background(PlaceV3.spot, RoundedCornerShape(PlaceV3.radiusTag)),
        )
    } else spec.word?.let {
        Text(
            it,
            color = ink,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 28.sp,
            maxLines = 1,
        )
    } ?: spec.number?.let { value ->
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.Top) {
            val rawUnit = stringResource(R.string.pick_qty_units)
            // With an "of" value the number reads through the partial string, for example 3 and 5.
            // Without one, it is just the digits.
            val rawValue = spec.of?.let { of -> stringResource(R.string.pick_ui_outcome_partial, value, of) }
                ?: value.toString()
            spec.label?.let {
                Text(
                    it,
                    color = if (spec.tone == StripTone.Take) PlaceV3.ink2 else ink,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 16.sp,
                    maxLines = 1,
                )
            }
            // The unit follows a non-breaking space in a smaller span, so the number and unit
            // never split across lines.
            Text(
                buildAnnotatedString {
                    append(rawValue)
                    withStyle(
                        SpanStyle(
                            fontSize = 14.sp, fontWeight = FontWeight.Medium, letterSpacing = 0.sp,
                        ),
                    ) { append("\u00A0${rawUnit}") }
                },
                color = if (spec.tone == StripTone.Take) PlaceV3.link else ink,
                fontSize = fixedSp(if (dense) CODE_DENSE_SP else VERDICT_SP),
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.022).em,
                lineHeight = fixedSp(VERDICT_LH),
                maxLines = 1,
                style = cardTnum,
            )
        }
    }
}

/** Pallet and box codes show only their tail; other codes split into dot-separated segments. */
fun stripCode(code: String, dim: Color): AnnotatedString {
    // Truncation needs all three tests. "P000123" becomes "…0123". "B12" is too short and shows
    // whole, and "PA123" has a non-digit and is split instead.
    val truncate = code.length > TAIL &&
        (code.first().uppercaseChar() == 'P' || code.first().uppercaseChar() == 'B') &&
        code.drop(1).all { it.isDigit() }
    return if (truncate) buildAnnotatedString {
        // The ellipsis is dimmed and smaller, so the four tail digits stand out.
        withStyle(SpanStyle(color = dim, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.sp)) { append("…") }
        append(code.takeLast(TAIL))
    } else buildAnnotatedString {
        // Other codes lose the "DENCO:" prefix and split on dots, each joined by a middle dot with
        // non-breaking spaces. "A.01.3" shows as "A · 01 · 3", and a code without dots stays one
        // segment.
        code.removePrefix("DENCO:").split('.').forEachIndexed { i, seg ->
            if (i > 0) withStyle(SpanStyle(color = PlaceV3.ink2, fontWeight = FontWeight.Medium)) { append("\u00A0·\u00A0") }
            append(seg)
        }
    }
}

/**
 * drawContent runs first, so the 1 px line sits on top along the bottom edge of whatever this
 * modifier wraps.
 */
private fun Modifier.drawHair(): Modifier = drawWithContent {
    drawContent()
    drawLine(
        PlaceV3.hair,
        Offset(0f, size.height - 1f),
        Offset(size.width, size.height - 1f),
        1f,
    )
}

/** Joins the order, piece and (when there are any) box counts with a middle dot. */
fun summaryText(context: Context, orders: Int, qty: Int, boxes: Int): String {
    // Each count picks its plural form from its own value. A box count of zero or below is
    // dropped, so orders 2, qty 5 and boxes 0 give two parts joined by " · ".
    val res = context.resources
    return listOfNotNull(
        res.getQuantityString(R.plurals.pick_place_summary_orders, orders, orders),
        res.getQuantityString(R.plurals.units_pieces, qty, qty),
        boxes.takeIf { it > 0 }?.let { res.getQuantityString(R.plurals.cm_boxes, it, it) },
    ).joinToString(" · ")
}
