/*
 * Builds the header plate and the scrolling body of an inspector pass card for one storage level:
 * pallet, box, cell or loose. plateSpec turns InspectorUiState.passLevel and the looked-up place
 * into a PassPlateSpec with a kind label, a count line, an owner line and stock figures.
 * levelItems adds lazy-list items for a PassNode in this order: a level-specific block, then a
 * goods list, then a truncation note. skeleton stands in for that body while items load. Empty-box
 * counts, line totals and the truncation note come from the looked-up place and are used only when
 * placePath is empty, that is, at the root.
 */
package store.denco.assembler.feature.inspector

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceContentItemDto
import store.denco.assembler.ui.component.placecard.CardBlockHeader
import store.denco.assembler.ui.component.placecard.dotted
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/** Plate title for a code; pallets and boxes show only its last four characters. */
@Composable
private fun passTitle(level: PassLevel, code: String, compact: Boolean): String {
    // Cell and loose codes keep their full dotted form, while other levels take the tail, so a box
    // code "B0000123" becomes "0123"; takeLast keeps a code shorter than four characters whole.
    val n = if (level == PassLevel.Cell || level == PassLevel.Loose) code.dotted() else code.takeLast(4)
    return when {
        // Order matters here: loose wins before compact is checked, so a loose plate always gets
        // the short loose header and ignores the code.
        level == PassLevel.Loose -> stringResource(R.string.pcard_hdr_loose_short)
        // In compact mode every non-loose level shares one form, for example "…0123", without the
        // pallet, box or cell wording.
        compact -> "…$n"
        level == PassLevel.Pallet -> stringResource(R.string.pcard_title_pallet, n)
        level == PassLevel.Box -> stringResource(R.string.pcard_title_box, n)
        else -> stringResource(R.string.pcard_title_cell, n)
    }
}

/**
 * Until passLevel is set, the plate carries only the level, kind and code, and its count line,
 * stock figures and owner line are all null.
 */
@Composable
private fun plateSpec(state: InspectorUiState, level: PassLevel, code: String, compact: Boolean): PassPlateSpec {
    val pass = state.passLevel
    val kind = when (level) {
        PassLevel.Pallet -> stringResource(R.string.pcard_kind_pallet)
        PassLevel.Box -> stringResource(R.string.pcard_kind_box)
        PassLevel.Cell -> stringResource(R.string.pcard_kind_cell)
        // Only loose has a compact variant of its kind label; the other kinds use one string
        // whatever the width.
        PassLevel.Loose -> stringResource(if (compact) R.string.inspector_pass_kind_loose_short else R.string.inspector_pass_kind_loose)
    }
    if (pass == null) {
        return PassPlateSpec(level, kind, null, code, null, null)
    }
    val items = pass.items
    val countLine = when (level) {
        PassLevel.Pallet -> {
            // A pallet's count is its branches plus its empty boxes, with the empties counted only
            // at the root, so 3 branches and 2 empty boxes give a bold "5 boxes"; a total of 0
            // gives no count line.
            val n = branches(pass).size
            val empties = if (state.placePath.isEmpty()) (state.lookup?.place?.emptyBoxes ?: 0) else 0
            (n + empties).takeIf { it > 0 }?.let { count ->
                boldCount(pluralStringResource(R.plurals.cm_boxes, count, count), count)
            }
        }
        // A box names its parent pallet by that code's last four characters and has no count line
        // when parentCode is null.
        PassLevel.Box -> pass.parentCode?.let {
            AnnotatedString(
                if (compact) "…${it.takeLast(4)}"
                else stringResource(R.string.pcard_on_pallet, it.takeLast(4)),
            )
        }
        // A cell shows the place's total lines only at the root and only when that total is above
        // zero.
        PassLevel.Cell -> (state.lookup?.place?.totalLines ?: 0)
            .takeIf { state.placePath.isEmpty() && it > 0 }
            ?.let { count ->
                boldCount(pluralStringResource(R.plurals.pcard_lines, count, count), count)
            }
        PassLevel.Loose -> null
    }
    val owners = getOwners(items)
    // This suffix is null in compact mode, and it is read only by the multi-owner line below, so
    // with one owner or none it is never shown.
    val compactSuffix = if (compact) null else when (level) {
        PassLevel.Cell -> branches(pass).count { it.level != PassLevel.Loose }
            .takeIf { it > 0 }
            ?.let { pluralStringResource(R.plurals.inspector_pass_places, it, it) }
        // A loose plate always gets a positions phrase, even when getPositions returns 0.
        PassLevel.Loose -> pluralStringResource(
            R.plurals.pcard_positions,
            getPositions(items),
            getPositions(items),
        )
        else -> null
    }
    val ownerLine = when {
        owners.isEmpty() -> null
        // With one owner the label string is formatted with an empty argument, and the name is
        // then appended after it in bold stock ink.
        owners.size == 1 -> AnnotatedString.Builder().apply {
            append(stringResource(R.string.wms_stock_client_label, ""))
            withStyle(SpanStyle(fontWeight = FontWeight.Bold, color = WarehouseTokens.stockInk)) {
                append(owners.single())
            }
        }.toAnnotatedString()
        else -> AnnotatedString.Builder().apply {
            withStyle(SpanStyle(fontWeight = FontWeight.Bold, color = WarehouseTokens.stockInk)) {
                append(pluralStringResource(R.plurals.cm_clients, owners.size, owners.size))
            }
            if (compactSuffix != null) append(" · $compactSuffix")
        }.toAnnotatedString()
    }
    // The third figure is on-hand minus reserved, so 10 on hand with 3 reserved gives (10, 3, 7).
    val steppers = Triple(
        getOnHand(items),
        getReserved(items),
        getOnHand(items) - getReserved(items),
    )
    return PassPlateSpec(level, kind, countLine, code, steppers, ownerLine)
}

/** Placeholder rows shown while the level's items load. */
private fun LazyListScope.skeleton(level: PassLevel) {
    // The placeholder header uses the short boxes title for pallets and the short cell title for
    // every other level, with empty secondary text.
    item(key = "skel-h") {
        CardBlockHeader(
            stringResource(
                if (level == PassLevel.Pallet) R.string.inspector_pass_hdr_boxes_short
                else R.string.inspector_pass_hdr_cell_short,
            ),
            "",
            false,
        )
    }
    item(key = "skel") {
        // Hidden from accessibility so the spinner isn't focusable or announced.
        CircularProgressIndicator(
            modifier = Modifier.padding(12.dp).size(18.dp).clearAndSetSemantics {},
            color = MaterialTheme.colorScheme.primary,
            strokeWidth = 1.5.dp,
        )
    }
}

/**
 * Adds the body items for one node; the constant item keys within a call are what lets the lazy
 * list tell the rows apart.
 */
private fun LazyListScope.levelItems(
    state: InspectorUiState,
    node: PassNode,
    compact: Boolean,
    callbacks: PassCallbacks,
) {
    val branches = branches(node)
    val goods = goods(node)
    val place = state.lookup?.place
    // An empty node gets only a contents header and an empty message and returns early, so no
    // grid, goods or truncation note is added.
    if (node.items.isEmpty()) {
        item(key = "empty-h") { CardBlockHeader(stringResource(R.string.pcard_hdr_contents)) }
        item(key = "empty") { CardEmpty(stringResource(R.string.pcard_empty)) }
        return
    }
    when (node.level) {
        PassLevel.Pallet -> if (branches.isNotEmpty()) {
            // Free boxes come from the looked-up place, so below the root the header reports 0.
            val emptyRows = if (state.placePath.isEmpty()) place?.emptyBoxes ?: 0 else 0
            item(key = "h") {
                CardBlockHeader(
                    stringResource(R.string.pcard_hdr_boxes),
                    if (compact) "$emptyRows" else stringResource(R.string.pcard_box_free, emptyRows, emptyRows),
                    tone = CardTone.Ink,
                )
            }
            item(key = "g") {
                CardGrid(cols = if (compact) 3 else 4) {
                    // The branches are checked in order, so an excluded branch shows as blocked
                    // even when it is occupied; with entries 5 and meEntries 2 it is shared, and
                    // with 2 and 2 it is mine.
                    fun rmark(p: PassBranch): CellMark = when {
                        p.excluded -> CellMark.MeBlocked
                        !p.occupied -> CellMark.None
                        p.meEntries > 0 && p.entries > p.meEntries -> CellMark.MeShared
                        p.meEntries > 0 -> CellMark.MeMine
                        p.entries > 0 -> CellMark.Busy
                        else -> CellMark.None
                    }
                    branches.forEach { p ->
                        val mk = rmark(p)
                        val cnt = p.cellCount
                        // A branch can be tapped only when it has a suffixCode, and tapping it
                        // peeks that code.
                        CCell(
                            code = p.code.dotted(),
                            onClick = p.suffixCode?.let { { callbacks.onPeekCode(it) } },
                            mark = mk,
                            detail = contentMapDetailLine(p.level, p.occupied, cnt, p.meEntries, p.cellCount, compact, true),
                            value = when {
                                // A pallet branch holding my entries shows its count over the
                                // place's total lines, for example "4/12"; mine or busy marks show
                                // "#4", and other shared branches show no value.
                                p.meEntries > 0 && p.level == PassLevel.Pallet -> "$cnt/${place?.totalLines ?: 0}"
                                mk == CellMark.MeMine || mk == CellMark.Busy -> "#${cnt}"
                                else -> null
                            },
                        )
                    }
                    // At the root, place contents with no content are added after the branches as
                    // free slots, which makes the grid show all of the pallet's positions.
                    if (state.placePath.isEmpty() && place != null) {
                        place.contents.filter { it.content == null }.forEach { row ->
                            val tno = row.code?.lastTwo()?.padStart(2, '0') ?: "—"
                            // The peek target joins the place code and the row's code; in compact
                            // mode the free slot drops both its blocked mark and its detail line.
                            CCell(
                                code = row.code?.dotted() ?: "—",
                                onClick = row.code?.let { suffix ->
                                    { callbacks.onPeekCode("${place.placeCode}$suffix") }
                                },
                                mark = if (compact) CellMark.None else CellMark.MeBlocked,
                                detail = if (compact) null else boldLeadWithTail(
                                    stringResource(R.string.inspector_pass_free_label, row.readability),
                                    tno,
                                ),
                                value = tno,
                            )
                        }
                    }
                }
            }
        }
        PassLevel.Box -> Unit // lines block below renders the box contents
        PassLevel.Cell -> {
            item(key = "h") {
                // Loose branches are left out of the occupied count in the header.
                val occupying = branches.count { it.level != PassLevel.Loose }
                CardBlockHeader(
                    stringResource(R.string.inspector_pass_hdr_cell_short),
                    if (compact) stringResource(R.string.pcard_hdr_occupied_short, occupying)
                    else stringResource(R.string.pcard_hdr_occupied, occupying),
                )
            }
            item(key = "g") {
                CardGrid(cols = if (compact) 3 else 4) {
                    fun rmark(p: PassBranch): CellMark = when {
                        p.excluded -> CellMark.MeBlocked
                        !p.occupied -> CellMark.None
                        p.meEntries > 0 && p.entries > p.meEntries -> CellMark.MeShared
                        p.meEntries > 0 -> CellMark.MeMine
                        p.entries > 0 -> CellMark.Busy
                        else -> CellMark.None
                    }
                    branches.forEach { p ->
                        val mk = rmark(p)
                        val cnt = p.cellCount
                        // Loose branches cannot be tapped, and any other branch opens a new pass
                        // from a DTO built from its suffixCode with readability 0.
                        CCell(
                            code = p.code.dotted(),
                            onClick = if (p.level == PassLevel.Loose) null else p.suffixCode?.let {
                                { callbacks.onOpenPass(PlaceContentItemDto(readability = 0, code = it)) }
                            },
                            mark = mk,
                            detail = contentMapDetailLine(p.level, p.occupied, cnt, p.meEntries, p.cellCount, compact, false),
                            value = when {
                                p.meEntries > 0 && p.level == PassLevel.Pallet -> "$cnt/${place?.totalLines ?: 0}"
                                // Unlike the pallet grid, any branch that has entries shows
                                // "#count", including shared ones.
                                p.meEntries > 0 || p.entries > 0 -> "#${cnt}"
                                else -> null
                            },
                        )
                    }
                }
            }
        }
        PassLevel.Loose -> {
            // Owner lines are listed one per row in a single column, and a line starting with "Me"
            // is marked as mine.
            val lines = ownerLines(node)
            item(key = "h") { CardBlockHeader(stringResource(R.string.pcard_hdr_owners)) }
            item(key = "g") {
                CardGrid(cols = 1) {
                    lines.forEach { line ->
                        CCell(
                            code = line,
                            onClick = null,
                            mark = if (line.startsWith("Me")) CellMark.MeMine else CellMark.Busy,
                            detail = null,
                        )
                    }
                }
            }
        }
    }
    // Goods follow the level block at every level, and for a box they are the whole body.
    if (goods.isNotEmpty()) {
        item(key = "gh") {
            // The header count appears only when there is more than one goods item.
            CardBlockHeader(
                stringResource(if (node.level == PassLevel.Pallet) R.string.pcard_hdr_client else R.string.pcard_hdr_goods),
                goods.size.takeIf { it > 1 }?.toString(),
            )
        }
        item(key = "gg") {
            // At most 25 lines are kept, and the rest are reported through overflow to PCRowList.
            val rows = contentLineRows(
                items = goods,
                dense = compact,
                cap = 25,
                grandWord = { count ->
                    pluralStringResource(R.plurals.cm_items_grand_total, count, count)
                },
            )
            PCRowList(
                level = node.level,
                dense = compact,
                rows = buildList {
                    // Content lines come first and aggregated rows after them, in that order.
                    addAll(PcRowSpec.forContentLines(rows.lines, node.clientNames, callbacks.onPeekCode))
                    addAll(PcRowSpec.forAggregated(rows.aggregated))
                },
                overflow = rows.overflow,
                totalCount = goods.size,
                footerQuantity = place?.totalQuantity?.takeIf { it > 0 },
                onMoreClick = { callbacks.onPeekPlace(place!!) },
            )
        }
    }
    // The truncation notice is shown only at the root of the walk.
    if (place != null && place.truncated && state.placePath.isEmpty()) {
        item(key = "trunc") { CardTruncateNote(stringResource(R.string.inspector_pass_truncated)) }
    }
}
