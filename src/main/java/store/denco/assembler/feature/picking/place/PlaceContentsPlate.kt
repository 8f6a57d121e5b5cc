/*
 * Draws the picking plate for the current place. While demand remains and the state yields a box
 * route, it hands off to PlaceBoxCommandPlate. Otherwise it stacks three text rows and, at normal
 * font scales, a progress strip on a background that turns to the ok colour once everything is
 * taken. PlaceContentsPlate works out the shared flags (dense, nothingHere, allTaken, rack, cell,
 * box) and the taken and total quantities once and passes them down, so every row reads the same
 * values. Row A names the kind of place, row B shows its code and the taken count against the
 * total, row C sums up orders, quantity and contents, and PlateShares turns taken/total into lit
 * segments.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import java.util.Locale
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceSummaryDto
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.rcvPlateIdle
import store.denco.assembler.ui.theme.rcvPlateOk
import store.denco.assembler.ui.theme.rcvPlateTileNew
import store.denco.assembler.ui.theme.tnum

/**
 * Font scale at or above which the plate goes dense: smaller code text, a short total label, a
 * different minimum height and no share strip.
 */
internal const val PLATE_DENSE_FONT_SCALE: Float = 1.3f

/**
 * Test tag set on the plate Column, so tests can find the plate only when the fallback plate, not
 * the box command plate, is shown.
 */
internal const val PLACE_PLATE_TAG: String = "place_plate"

/**
 * Number of trailing characters shown large in place codes and shown after the ellipsis in the
 * parent-container label.
 */
private const val TAIL_LEN: Int = 4
private const val ALPHA_45: Float = 0.45f
private const val ALPHA_62: Float = 0.62f
private const val ALPHA_72: Float = 0.72f
private const val ALPHA_86: Float = 0.86f
private const val ALPHA_18: Float = 0.18f
/**
 * Upper bound on share segments, so large totals still fit one row of tiles.
 */
private const val PLATE_SHARE_MAX = 60

private val TextStyle24 = TextStyle(fontSize = 24.sp, lineHeight = 28.sp)
private val TextStyle32 = TextStyle(fontSize = 32.sp, lineHeight = 36.sp)
private val TextStyle40 = TextStyle(fontSize = 40.sp, fontWeight = FontWeight.W700, lineHeight = 44.sp)

private val TextStyle14 = TextStyle(fontSize = 14.sp, lineHeight = 20.sp)
private val TextStyle18 = TextStyle(fontSize = 18.sp, lineHeight = 24.sp)

@Composable
fun PlaceContentsPlate(
    state: UiState,
    onAutoAdvanceBox: (code: String) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Without a tree node the composable emits nothing, not even the command plate.
    val dto = state.tree ?: return
    val summary = state.summary
    val fontScale = LocalConfiguration.current.fontScale
    val dense = fontScale >= PLATE_DENSE_FONT_SCALE
    val nothingHere = state.demand.isEmpty()
    val allTaken = state.allTaken
    // The box route is only requested while there is open demand. When it is non-empty, the
    // command plate replaces this plate entirely, so the rows below are reached only with no
    // demand, everything taken, or an empty route.
    val route = if (!nothingHere && !allTaken) state.boxRoute() else emptyList()
    if (route.isNotEmpty()) {
        PlaceBoxCommandPlate(
            state = state,
            route = route,
            dense = dense,
            onAutoAdvanceBox = onAutoAdvanceBox,
            modifier = modifier,
        )
        return
    }
    // For each demand line a closed quantity wins over the live picked count for its item; e.g.
    // one line with closedQty 2 and one with null closedQty and 3 picked give taken 5.
    val taken = state.demand.sumOf { it.closedQty ?: state.pickedOf(it.itemId) }
    // The summary quantity is preferred, and the node's qtyToTake is used only when there is no
    // summary.
    val totalQty = summary?.qty ?: dto.qtyToTake
    // Rack and level nodes both render as a rack and a location renders as a cell. Any other kind
    // falls into the container branches of the rows, where huType chooses box or pallet wording.
    val isRack = dto.kind == "rack" || dto.kind == "level"
    val isCell = dto.kind == "location"
    val isBox = dto.huType == "BOX"
    val plateBg = if (allTaken) rcvPlateOk else rcvPlateIdle

    Column(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = if (dense) Dimens.placePlateDense else Dimens.rcvPalletPlate)
            .background(plateBg)
            .testTag(PLACE_PLATE_TAG)
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.rcvPalletPlatePadV),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxxs),
    ) {
        PlateRowA(state = state, dto = dto, isRack = isRack, isCell = isCell, nothingHere = nothingHere)
        PlateRowB(
            state = state,
            dto = dto,
            isRack = isRack,
            isCell = isCell,
            nothingHere = nothingHere,
            allTaken = allTaken,
            taken = taken,
            totalQty = totalQty,
            dense = dense,
        )
        PlateRowC(
            state = state,
            dto = dto,
            isRack = isRack,
            isCell = isCell,
            isBox = isBox,
            nothingHere = nothingHere,
            allTaken = allTaken,
            taken = taken,
            summary = summary,
            dense = dense,
        )
        // The share strip needs demand to mean anything and is dropped in dense mode to save
        // height.
        if (!nothingHere && !dense) {
            PlateShares(total = totalQty, taken = taken, done = allTaken)
        }
    }
}

/** Ряд A: eyebrow 14sp ~72% слева + «взято» справа. */
@Composable
private fun PlateRowA(
    state: UiState,
    dto: store.denco.assembler.data.net.dto.PlaceNodeDto,
    isRack: Boolean,
    isCell: Boolean,
    nothingHere: Boolean,
) {
    // Row A's left label takes all width left over by the taken caption and is clipped to one line
    // rather than wrapped.
    val kind = plateKindLabel(state, dto, isRack, isCell)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = kind,
            color = Color.White.copy(alpha = ALPHA_72),
            style = TextStyle14,
            maxLines = 1,
            overflow = TextOverflow.Clip,
            modifier = Modifier.weight(1f),
        )
        // This caption labels the large count in row B, and both are hidden together when there is
        // no demand.
        if (!nothingHere) {
            val taken = stringResource(R.string.pick_place_taken_label)
            Text(
                text = taken,
                color = Color.White.copy(alpha = ALPHA_72),
                style = TextStyle14,
                maxLines = 1,
            )
        }
    }
}

@Composable
private fun plateKindLabel(
    state: UiState,
    dto: store.denco.assembler.data.net.dto.PlaceNodeDto,
    isRack: Boolean,
    isCell: Boolean,
): String {
    // A parent container code takes precedence over the node kind. Its first letter, in either
    // case, picks the box or pallet word, its last TAIL_LEN characters follow an ellipsis, and the
    // node's own huType names the root; e.g. parent B00123456 over a BOX node gives box word …3456
    // › box word.
    state.treeParentCode?.let { code ->
        val conType = if (code.startsWith("B", ignoreCase = true)) {
            stringResource(R.string.rcvb_own_box_word)
        } else {
            stringResource(R.string.rcvb_own_pallet_word)
        }
        val rootType = if (dto.huType == "BOX") {
            stringResource(R.string.rcvb_own_box_word)
        } else {
            stringResource(R.string.rcvb_own_pallet_word)
        }
        return "$conType …${code.takeLast(TAIL_LEN)} › $rootType"
    }
    return when {
        isRack -> stringResource(R.string.pick_place_rack_word)
        isCell -> {
            val cellWord = stringResource(R.string.stk_kind_cell)
            // The rack word is lowercased with Locale.ROOT, so its casing does not depend on the
            // device locale; with no rack code only the cell word is shown.
            state.rackCode?.let { rack ->
                "$cellWord · ${stringResource(R.string.pick_place_rack_word).lowercase(Locale.ROOT)} $rack"
            } ?: cellWord
        }
        else -> {
            val type = if (dto.huType == "BOX") {
                stringResource(R.string.rcvb_own_box_word)
            } else {
                stringResource(R.string.rcvb_own_pallet_word)
            }
            // The cell part is added only when the container sits in a known cell; otherwise just
            // box or pallet is shown.
            state.containerCell?.let { "$type · ${stringResource(R.string.pick_place_in_cell, it)}" }
                ?: type
        }
    }
}

/** Ряд B: код 24–32sp W700 + taken 40sp W700 tnum + подпись с total. */
@Composable
private fun PlateRowB(
    state: UiState,
    dto: store.denco.assembler.data.net.dto.PlaceNodeDto,
    isRack: Boolean,
    isCell: Boolean,
    nothingHere: Boolean,
    allTaken: Boolean,
    taken: Int,
    totalQty: Int,
    dense: Boolean,
) {
    // The fixed row height keeps the row the same height whichever code text size or code branch
    // is used.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(Dimens.rcvPalletCodeRow),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The code takes the width left after the count and total label and is clipped on one
        // line, so a long code cannot push the count off the plate.
        PlateCode(
            state = state,
            dto = dto,
            isRack = isRack,
            isCell = isCell,
            dense = dense,
            modifier = Modifier.weight(1f),
        )
        if (!nothingHere) {
            Text(
                text = "$taken",
                color = Color.White,
                style = TextStyle40.tnum(),
                maxLines = 1,
            )
            // Once all is taken only the bare count remains. Dense mode uses the shorter total
            // wording to save width.
            if (!allTaken) {
                val ofLabel = if (dense) {
                    stringResource(R.string.pcard_have_short, totalQty)
                } else {
                    stringResource(R.string.pick_place_qty_of, totalQty)
                }
                Text(
                    text = ofLabel,
                    color = Color.White.copy(alpha = ALPHA_72),
                    style = TextStyle18,
                    modifier = Modifier.padding(start = Dimens.spaceXxs),
                    maxLines = 1,
                )
            }
        }
    }
}

@Composable
private fun PlateCode(
    state: UiState,
    dto: store.denco.assembler.data.net.dto.PlaceNodeDto,
    isRack: Boolean,
    isCell: Boolean,
    dense: Boolean,
    modifier: Modifier,
) {
    // Dense mode drops the code from 32sp to 24sp for the rack and cell branches; the container
    // branch sizes its own spans.
    val size = if (dense) TextStyle24 else TextStyle32
    when {
        // A rack shows the node's raw code, or empty text when the code is null.
        isRack -> Text(
            text = dto.code ?: "",
            color = Color.White,
            style = size.copy(fontWeight = FontWeight.W700).tnum(),
            maxLines = 1,
            overflow = TextOverflow.Clip,
            modifier = modifier,
        )
        // A cell prefers the container's cell and otherwise uses the place code, both split into
        // dot-separated segments.
        isCell -> Text(
            text = state.containerCell?.let { cellAddressParts(it) } ?: cellAddressParts(state.placeCode),
            color = Color.White,
            style = size.copy(fontWeight = FontWeight.W700).tnum(),
            maxLines = 1,
            overflow = TextOverflow.Clip,
            modifier = modifier,
        )
        else -> Text(
            text = placeCodeAnnotated(state.placeCode, dense),
            modifier = modifier,
            maxLines = 1,
            overflow = TextOverflow.Clip,
            softWrap = false,
        )
    }
}

/**
 * Splits on dots and joins the parts with a dimmed middle dot; e.g. A.01.3 becomes A · 01 · 3. A
 * code without dots is shown unchanged, and an empty code gives empty text.
 */
private fun cellAddressParts(code: String): AnnotatedString = buildAnnotatedString {
    val seps = code.split('.')
    seps.forEachIndexed { i, seg ->
        if (i > 0) {
            withStyle(SpanStyle(color = Color.White.copy(alpha = ALPHA_45))) {
                append(" · ")
            }
        }
        append(seg)
    }
}

private fun placeCodeAnnotated(code: String, dense: Boolean): AnnotatedString = buildAnnotatedString {
    // Codes of TAIL_LEN characters or fewer are drawn whole in the large bold style; e.g. 1234 is
    // one bold span.
    if (code.length <= TAIL_LEN) {
        val size = if (dense) 24.sp else 32.sp
        withStyle(
            SpanStyle(
                color = Color.White,
                fontSize = size,
                fontWeight = FontWeight.W700,
            ),
        ) { append(code) }
    } else {
        // Longer codes split into a small dimmed lead and a large bold tail; e.g. P000123456 gives
        // lead P00012 and tail 3456, so the digits an operator checks stand out.
        val lead = code.dropLast(TAIL_LEN)
        val tail = code.takeLast(TAIL_LEN)
        val leadSize = if (dense) 14.sp else 16.sp
        withStyle(
            SpanStyle(
                color = Color.White.copy(alpha = ALPHA_62),
                fontSize = leadSize,
                fontWeight = FontWeight.W400,
            ),
        ) { append(lead) }
        val tailSize = if (dense) 24.sp else 32.sp
        withStyle(
            SpanStyle(
                color = Color.White,
                fontSize = tailSize,
                fontWeight = FontWeight.W700,
            ),
        ) { append(tail) }
    }
}

/** Ряд C: инлайн-вывод 14–18sp ~86%. */
@Composable
private fun PlateRowC(
    state: UiState,
    dto: store.denco.assembler.data.net.dto.PlaceNodeDto,
    isRack: Boolean,
    isCell: Boolean,
    isBox: Boolean,
    nothingHere: Boolean,
    allTaken: Boolean,
    taken: Int,
    summary: PlaceSummaryDto?,
    dense: Boolean,
) {
    // This kind word is used only in the nothing-to-take line; the order of checks means a rack or
    // cell wins over huType.
    val kindWord = when {
        isRack -> stringResource(R.string.pick_place_kind_gen_rack)
        isCell -> stringResource(R.string.pick_place_kind_gen_cell)
        dto.huType == "BOX" -> stringResource(R.string.pick_place_kind_gen_box)
        else -> stringResource(R.string.pick_place_kind_gen_pallet)
    }
    val nothingLine = stringResource(R.string.pick_place_nothing_from_this, kindWord)
    val allDoneLine = stringResource(R.string.pick_place_all_taken_summary, taken)
    val prefString = stringResource(R.string.pick_place_summary_prefix)
    // A missing summary counts as zero orders and zero quantity in the summary line.
    val orders = summary?.orders ?: 0
    val qty = summary?.qty ?: 0
    val ordersWord = pluralStringResource(R.plurals.pick_place_summary_orders, orders, orders)
    val qtyWord = stringResource(R.string.remove_skip_qty, qty)
    // Boxes never list contents. Racks count cells, and cells and pallets count boxes.
    val insideCount = when {
        isBox -> 0
        isRack -> summary?.cells ?: 0
        else -> summary?.boxes ?: 0
    }
    // A zero or missing count drops the third segment and its separator from the summary line.
    val insideWord = if (insideCount > 0) {
        stringResource(
            if (isRack) R.string.pick_place_summary_in_cells else R.string.pick_place_summary_in_boxes,
            insideCount,
        )
    } else {
        null
    }
    // Exactly one line is shown: nothing-to-take first, then all-taken with the taken count,
    // otherwise the prefix followed by bold orders, quantity and optional contents.
    val annotated = when {
        nothingHere -> buildAnnotatedString { append(nothingLine) }
        allTaken -> buildAnnotatedString { append(allDoneLine) }
        else -> buildAnnotatedString {
            // The prefix is trimmed and followed by exactly one space, so trailing spaces in the
            // resource do not double the gap.
            append(prefString.trimEnd())
            append(" ")
            withStyle(SpanStyle(color = Color.White, fontWeight = FontWeight.W600)) {
                append(ordersWord)
            }
            append(" · ")
            withStyle(SpanStyle(color = Color.White, fontWeight = FontWeight.W600)) {
                append(qtyWord)
            }
            if (insideWord != null) {
                append(" · ")
                withStyle(SpanStyle(color = Color.White, fontWeight = FontWeight.W600)) {
                    append(insideWord)
                }
            }
        }
    }
    // Only the nothing-to-take line is emphasised, with full opacity, 18sp and bold; the other
    // lines stay dimmed at 14sp.
    val emphasize = nothingHere
    Text(
        text = annotated,
        color = Color.White.copy(alpha = if (emphasize) 1f else ALPHA_86),
        style = if (emphasize) TextStyle18.copy(fontWeight = FontWeight.W700) else TextStyle14,
        maxLines = 2,
        overflow = TextOverflow.Clip,
    )
}

/** Полоса долей: не более PLATE_SHARE_MAX сегментов, взятые подсвечены. */
@Composable
fun PlateShares(total: Int, taken: Int, done: Boolean) {
    // A zero or negative total draws no strip, which also keeps the division below from dividing
    // by zero.
    if (total <= 0) return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Dimens.spaceXxs)
            .height(Dimens.placeShareHeight),
        horizontalArrangement = Arrangement.spacedBy(Dimens.rcvPalletTileGap),
        verticalAlignment = Alignment.Top,
    ) {
        // The strip is capped at PLATE_SHARE_MAX segments. Segment i is lit while i < taken, and
        // taken is scaled to the segment count when the strip is capped. For example, total 8 and
        // taken 3 gives 8 segments with the first 3 lit.
        val segments = total.coerceAtMost(PLATE_SHARE_MAX)
        repeat(segments) { i ->
            val on = i < taken.toLong() * segments / total
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(Dimens.placeShareHeight)
                    .clip(RoundedCornerShape(Dimens.placeShareRadius))
                    .background(
                        when {
                            // Lit segments turn white once everything is taken and use the
                            // new-tile colour while picking is in progress; unlit ones stay faint
                            // white.
                            on && done -> Color.White
                            on -> rcvPlateTileNew
                            else -> Color.White.copy(alpha = ALPHA_18)
                        },
                    ),
            )
        }
    }
}
