/*
 * Compose building blocks for one picking place card: a step header whose right label is chosen by
 * what fits, a section label, empty and loading rows, a tappable fold that lists taken lines under
 * an animated piece count, and a closed-place summary with a popping check, an expanding halo and
 * two stat cells. TakenFold draws one TakenRow per line, and PlaceClosedBlock fills its stat row
 * through Stat. Dense or regular heights and photo sizes are picked through cardDense(). Both
 * count blocks sum TakenLine.took and animate the shown number toward that sum with
 * PickMotion.count().
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.feature.picking.PickMotion
import store.denco.assembler.ui.component.photoFrame
import store.denco.assembler.ui.component.placecard.cardDense
import store.denco.assembler.ui.component.placecard.cardTnum
import store.denco.assembler.ui.component.placecard.fixedSp
import store.denco.assembler.ui.theme.PlaceCard
import store.denco.assembler.ui.theme.PlaceV3
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Degrees the fold chevron turns when open, so the down arrow points up.
 */
private const val HALF_TURN = 180f
/**
 * Alpha of the halo ring's border colour; the ring also fades through its own alpha as it grows.
 */
private const val HALO_ALPHA = 0.22f
/**
 * Halo ring scale at the start and end of its animation; halo.value 0..1 is mapped linearly
 * between them.
 */
private const val HALO_FROM = 0.8f
private const val HALO_TO = 1.35f
/**
 * Fractions of the row width taken by the long and short skeleton bars.
 */
private const val SKEL_LONG = 0.8f
private const val SKEL_SHORT = 0.55f
/**
 * Fixed line height and font size for stat numbers, both passed through fixedSp.
 */
private const val STAT_LH = 32f
private const val STAT_SP = 28f

/** Header step line with optional right label. */
@Composable
fun StepLine(step: String, right: String?, tone: StepTone = StepTone.Normal, rightShort: String? = right) {
    // Tone changes cross-fade the step colour over PickMotion.std() instead of switching at once.
    val ink by animateColorAsState(
        when (tone) {
            StepTone.Normal -> WarehouseTokens.stockInk
            StepTone.Ok -> PlaceV3.okInk
            StepTone.Bad -> PlaceV3.errInk
        }, PickMotion.std(), label = "step-ink"
    )
    // The measurer and rightStyle are used only to decide which right label fits; neither is
    // applied to the drawn text.
    val measurer = rememberTextMeasurer()
    val rightStyle = TextStyle(
        fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
        fontFeatureSettings = "tnum"
    )
    // Constraints come from inside the horizontal title inset, because the padding sits in this
    // box's own modifier chain.
    BoxWithConstraints(
        Modifier
            .testTag("place_card_list_header")
            .fillMaxWidth()
            .height(if (cardDense()) PlaceCard.listHeaderDense else PlaceCard.listHeader)
            .background(PlaceV3.canvas)
            .padding(horizontal = PlaceV3.titleInset)
    ) {
        // padPx is the spacedBy gap between the two texts, so it is taken off the free width once.
        val padPx = with(LocalDensity.current) { PlaceV3.padH.roundToPx() }
        val room = with(LocalDensity.current) { maxWidth.roundToPx() }
        // Example: room 360 px, step text 200 px, gap 16 px gives avail 144 px. A 160 px full
        // label is skipped and a 60 px short one is used. If neither fits, the right label is left
        // out.
        val avail = room - measurer.measure(step, rightStyle, softWrap = false, maxLines = 1).size.width - padPx
        // First right label (full, then short) that still fits next to the step text.
        val fitRight = listOfNotNull(right, rightShort).distinct()
            .firstOrNull { measurer.measure(it, rightStyle, softWrap = false, maxLines = 1).size.width <= avail }
        // The step text takes all remaining width through weight(1f) and is clipped on one line
        // rather than wrapped.
        Row(
            Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(PlaceV3.padH),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = step,
                color = ink,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                softWrap = false,
                maxLines = 1,
                overflow = TextOverflow.Clip,
                modifier = Modifier
                    .weight(1f)
                    .testTag("place_card_step_text")
                    .semantics { heading() }
            )
            // The label is only placed after it has been measured to fit, so it never pushes the
            // step text off the row.
            if (fitRight != null) Text(
                text = fitRight,
                color = PlaceV3.ink2,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold, maxLines = 1,
                softWrap = false,
                style = cardTnum,
                modifier = Modifier.testTag("place_card_step_right")
            )
        }
    }
}

/**
 * Title on the left and an optional total on the right; the minimum height lets the row grow with
 * larger text.
 */
@Composable
fun SectionLabel(title: String, total: String?) {
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = if (cardDense()) PlaceCard.listHeaderDense else PlaceCard.listHeader)
            .padding(horizontal = PlaceV3.titleInset),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight with fill = false lets the title shrink only when space runs out, so the total
        // keeps its full width.
        Text(
            text = title,
            color = PlaceV3.ink2,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Clip,
            modifier = Modifier
                .weight(1f, fill = false)
                .semantics { heading() }
        )
        total?.let {
            Text(
                it, color = PlaceV3.ink2, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                style = cardTnum
            )
        }
    }
}

/**
 * Plain message row shown in place of content, at least PlaceCard.organ tall.
 */
@Composable
fun EmptyRow(text: String) {
    Text(
        text = text,
        color = WarehouseTokens.stockInk,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold, lineHeight = 22.sp,
        modifier = Modifier
            .cardItem()
            .fillMaxWidth()
            .heightIn(min = PlaceCard.organ)
            .padding(horizontal = PlaceV3.padH, vertical = PlaceV3.padH),
    )
}

/** One loading placeholder row. */
@Composable
fun SkeletonRow(first: Boolean, last: Boolean) {
    // Placeholder shapes are flat PlaceV3.spot fills: a photo-sized square, then two bars.
    val cornerBar = RoundedCornerShape(PlaceV3.radiusTag)
    val dense = cardDense()
    // first and last go to groupItem so the row's styling can depend on its position in the group.
    Row(
        Modifier
            .groupItem(first, last)
            .fillMaxWidth()
            .padding(horizontal = PlaceV3.padH, vertical = PlaceV3.gap8)
            .heightIn(min = PlaceV3.rowMin),
        horizontalArrangement = Arrangement.spacedBy(PlaceV3.gap8),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Same photo frame size as real rows in the current density, so swapping in content keeps
        // the layout steady.
        Box(
            Modifier
                .photoFrame(if (dense) PlaceV3.photoDense else PlaceV3.photo)
                .background(PlaceV3.spot, RoundedCornerShape(PlaceV3.radiusPhoto))
        )
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(PlaceV3.gap8)) {
            Box(
                Modifier
                    .fillMaxWidth(SKEL_LONG)
                    .height(PlaceV3.skeletonBar)
                    .background(PlaceV3.spot, cornerBar)
            )
            Box(
                Modifier
                    .fillMaxWidth(SKEL_SHORT)
                    .height(PlaceV3.skeletonBar)
                    .background(PlaceV3.spot, cornerBar)
            )
        }
    }
}

/** Taken lines folded under a summary header; tapping the header toggles them. */
@Composable
fun TakenFold(
    lines: List<TakenLine>,
    openByDefault: Boolean,
    title: String = stringResource(R.string.pcard_fold_title)
) {
    // Keyed on openByDefault: a new default resets the open state, otherwise the user's toggle
    // survives recomposition.
    var open by remember(openByDefault) { mutableStateOf(openByDefault) }
    val total = lines.sumOf { it.took }
    // Shown count eases toward the new total instead of jumping.
    val n by animateIntAsState(total, PickMotion.count(), label = "fold-n")
    // tick is a scale for the count text, resting at 1.
    val tick = remember { Animatable(1f) }
    // lastTotal starts at the first total, so the count does not pop when the fold first appears.
    var lastTotal by remember { mutableStateOf(total) }
    // The effect restarts on each new total and cancels a bounce that is still running. For
    // example, a total going from 3 to 5 snaps the scale to 1.22 and then springs back to 1.
    LaunchedEffect(total) {
        if (total != lastTotal) {
            lastTotal = total
            tick.snapTo(1.22f)
            tick.animateTo(1f, PickMotion.springBounce())
        }
    }
    // Chevron angle springs between 0 and 180 degrees as open flips.
    val chev by animateFloatAsState(
        if (open) HALF_TURN else 0f,
        PickMotion.springSnappy(), label = "fold-chev"
    )

    Column(
        Modifier
            .testTag("place_card_fold")
            .cardItem()
            .fillMaxWidth()
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .height(PlaceCard.fold)
                .pressScaled { open = !open }
                .padding(horizontal = PlaceV3.padH),
            horizontalArrangement = Arrangement.spacedBy(PlaceV3.padH),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Outlined.Check, null, Modifier.size(PlaceCard.icon22),
                tint = PlaceV3.okInk
            )
            Text(
                title,
                color = WarehouseTokens.stockInk,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f)
            )
            // n is both the plural quantity and the number in the text, so the wording follows the
            // animated value.
            Text(
                pluralStringResource(R.plurals.units_pieces, n, n).glued(),
                color = WarehouseTokens.stockInk,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                style = cardTnum,
                modifier = Modifier.scale(tick.value)
            )
            Icon(
                Icons.Outlined.KeyboardArrowDown, null, Modifier.rotate(chev),
                tint = PlaceV3.ink3
            )
        }
        // Opening expands and fades in. Closing only fades, so the height is released when the
        // fade ends.
        AnimatedVisibility(
            open,
            enter = expandVertically(PickMotion.std()) + fadeIn(PickMotion.std()),
            exit = fadeOut(PickMotion.std())
        ) {
            Column {
                // Rows come out in list order, each with its own divider on top.
                for (line in lines) TakenRow(line)
            }
        }
    }
}

@Composable
private fun TakenRow(line: TakenLine) {
    Column {
        // The divider sits above every row, including the first, which parts it from the fold
        // header.
        HorizontalDivider(thickness = PlaceCard.hairline, color = PlaceV3.hair2)
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = PlaceCard.foldRow)
                .padding(
                    horizontal = PlaceV3.padH,
                    vertical = PlaceV3.gap4 + PlaceV3.gap4 / 2f
                ),
            horizontalArrangement = Arrangement.spacedBy(PlaceV3.gap8),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The size badge appears only for a non-null, non-blank size.
            line.size?.takeIf { it.isNotBlank() }?.let { SizeBadge(it, boxRow = true) }
            Column(Modifier.weight(1f)) {
                Text(
                    line.name.glued(), color = WarehouseTokens.stockInk, fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 18.sp
                )
                // A second line is added only for lines marked queued.
                if (line.queued) Text(
                    stringResource(R.string.pcard_waits_net),
                    color = PlaceV3.ink2,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 18.sp, maxLines = 1,
                )
            }
            // Taken and needed counts are formatted together into one string, kept on one line.
            Text(
                stringResource(R.string.pick_ui_outcome_partial, line.took, line.need),
                color = WarehouseTokens.stockInk,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                style = cardTnum, maxLines = 1,
                softWrap = false,
            )
        }
    }
}

/** Closed place summary: check mark with a halo and a taken count animating up from 0. */
@Composable
fun PlaceClosedBlock(lines: List<TakenLine>, pallet: PalletProgress? = null) {
    // pop scales the tick circle from 0.55 up to 1 with a bounce. halo drives the ring: at
    // halo.value 0.5 the scale is 0.8 + 0.5 * 0.55 = 1.075 and the alpha is 0.5.
    val pop = remember { Animatable(0.55f) }
    val halo = remember { Animatable(0f) }
    // target starts at 0 and is set to the taken sum once, when the block enters composition. That
    // change makes n count up from 0.
    var target by remember { mutableStateOf(0) }
    LaunchedEffect(Unit) { target = lines.sumOf { it.took }; pop.animateTo(1f, PickMotion.springBounce()) }
    // A separate effect lets the halo run at the same time as the pop rather than after it.
    LaunchedEffect(Unit) { halo.animateTo(1f, PickMotion.halo()) }

    val n by animateIntAsState(target, PickMotion.count(), label = "closed-n")
    val dense = cardDense()
    Column(
        Modifier
            .testTag("place_card_closed")
            .cardItem()
            .fillMaxWidth()
            .padding(
                start = PlaceV3.padH, top = PlaceV3.titleInset, end = PlaceV3.padH,
                bottom = PlaceV3.coachPad
            ),
        verticalArrangement = Arrangement.spacedBy(PlaceV3.gap8),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The outer box adds a rail on each side of the tick so the growing ring has room before
        // it clips.
        Box(
            Modifier.size(PlaceCard.closedTick + PlaceCard.rail * 2f),
            contentAlignment = Alignment.Center
        ) {
            // The halo ring starts at the same size as the outer box and is then scaled; its
            // fading alpha ends at 0.
            Box(
                Modifier
                    .size(PlaceCard.closedTick + PlaceCard.rail * 2f)
                    .scale(HALO_FROM + halo.value * (HALO_TO - HALO_FROM))
                    .alpha(1f - halo.value)
                    .border(PlaceCard.retryBorder, PlaceV3.okInk.copy(alpha = HALO_ALPHA), CircleShape)
            )
            Box(
                Modifier
                    .size(PlaceCard.closedTick)
                    .scale(pop.value)
                    .background(PlaceV3.okSoft, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Outlined.Check, null, Modifier.size(PlaceCard.qtyCheck),
                    tint = PlaceV3.okInk
                )
            }
        }
        // The title is picked in order: pallet done when pallet progress is given, then the short
        // dense text, then the regular closed text.
        Text(
            stringResource(
                when {
                    pallet != null -> R.string.pcard_pallet_done
                    dense -> R.string.cst_done
                    else -> R.string.pcard_closed_done
                }
            ),
            color = WarehouseTokens.stockInk,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = 24.sp,
        )
        // Two equal stat cells.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = PlaceV3.gap4),
            horizontalArrangement = Arrangement.spacedBy(PlaceV3.gap8),
            verticalAlignment = Alignment.Top,
        ) {
            // With a pallet, the first cell shows boxes done and a "from N boxes" label built from
            // the box total; otherwise it shows the number of lines.
            if (pallet != null) Stat(
                pallet.boxesDone.toString(),
                pluralStringResource(R.plurals.pcard_from_boxes, pallet.boxes, pallet.boxes),
                Modifier.weight(1f)
            )
            else Stat(
                lines.size.toString(),
                pluralStringResource(R.plurals.pcard_stat_positions, lines.size),
                Modifier.weight(1f)
            )
            // The second cell shows the animated taken count, so it counts up along with the check
            // animation.
            Stat(n.toString(), stringResource(R.string.pcard_stat_taken), Modifier.weight(1f))
        }
    }
}

/**
 * Stat cell: number over a centred label on a rounded canvas background. It is at least
 * PlaceCard.organ wide and widens through the modifier's weight.
 */
@Composable
private fun Stat(number: String, label: String, modifier: Modifier) {
    Column(
        modifier
            .background(PlaceV3.canvas, RoundedCornerShape(PlaceV3.radiusPhoto))
            .widthIn(min = PlaceCard.organ)
            .padding(horizontal = PlaceV3.gap4, vertical = PlaceV3.gap8),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            number,
            color = WarehouseTokens.stockInk,
            fontSize = fixedSp(STAT_SP),
            fontWeight = FontWeight.Bold,
            lineHeight = fixedSp(STAT_LH),
            style = cardTnum, maxLines = 1,
        )
        Text(
            label,
            color = PlaceV3.ink2,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = 18.sp,
        )
    }
}
