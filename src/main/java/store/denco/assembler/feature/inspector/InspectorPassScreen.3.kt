package store.denco.assembler.feature.inspector

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import java.text.SimpleDateFormat
import java.util.Locale
import store.denco.assembler.ui.component.AppOverflowMenu
import store.denco.assembler.ui.component.DencoTopBar
import store.denco.assembler.ui.component.placecard.cardDense
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import store.denco.assembler.R
import store.denco.assembler.ui.component.CollapsibleScanInput
import store.denco.assembler.ui.component.placecard.Slot
import store.denco.assembler.ui.component.placecard.SlotKind
import store.denco.assembler.ui.component.placecard.fixedSp
import store.denco.assembler.ui.theme.PlaceCard
import store.denco.assembler.ui.theme.tokens.WarehouseTokens
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import store.denco.assembler.data.net.dto.PlaceContentItemDto
import store.denco.assembler.ui.component.placecard.CardBlockHeader
import store.denco.assembler.ui.component.placecard.dotted
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import store.denco.assembler.data.net.dto.PlaceContentsDto
import store.denco.assembler.ui.component.placecard.CardGroup
import store.denco.assembler.ui.component.placecard.CardHair
import store.denco.assembler.ui.component.placecard.CardNote
import androidx.compose.material.icons.automirrored.outlined.CallSplit
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.MoveUp
import androidx.compose.material.icons.outlined.TaskAlt
import androidx.compose.material.icons.outlined.Unarchive
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.sp
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import androidx.compose.foundation.layout.heightIn
import store.denco.assembler.ui.theme.InspectorPass
import androidx.compose.material.icons.outlined.CloudOff
import java.util.Date

/**
 * An earlier draft of [levelItems] (a grid of cells with marks), written against a card kit and
 * pass fields that the code no longer has. Kept out of the build; the level list is built by
 * [levelItems] in InspectorPassScreen.kt from the section builders there.
 */
internal fun LazyListScope.levelItems(
    state: InspectorUiState,
    node: PassNode,
    compact: Boolean,
    callbacks: PassCallbacks,
) {
    val branches = node.branches()
    val goods = node.goods()
    val place = state.lookup?.place
    // An empty node returns early, so no grid, goods block or truncation note is emitted for it.
    if (node.items.isEmpty()) {
        item(key = "empty-h") { CardBlockHeader(stringResource(R.string.pcard_hdr_contents)) }
        item(key = "empty") { CardEmpty(stringResource(R.string.pcard_empty)) }
        return
    }
    // Exactly one level branch runs per call, so the reused "h" and "g" item keys never collide in
    // the list.
    when (node.level) {
        PassLevel.Pallet -> if (branches.isNotEmpty()) {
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
                    // Order matters: an excluded branch is blocked even when occupied. Shared must
                    // be tested before mine because every shared branch also has meEntries > 0.
                    // For example, entries 3 with meEntries 1 gives MeShared, and entries 1 with
                    // meEntries 1 gives MeMine.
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
                        CCell(
                            code = dotted(p.code),
                            onClick = p.suffixCode?.let { { callbacks.onPeekCode(it) } },
                            mark = mk,
                            detail = contentMapDetailLine(p.level, p.occupied, cnt, p.meEntries, p.cellCount, compact, true),
                            value = when {
                                // A pallet branch holding my entries shows its cell count over the
                                // place's total lines, with 0 when no lookup is loaded.
                                p.meEntries > 0 && p.level == PassLevel.Pallet -> "$cnt/${place?.totalLines ?: 0}"
                                mk == CellMark.MeMine || mk == CellMark.Busy -> "#${cnt}"
                                else -> null
                            },
                        )
                    }
                    // Free slots exist only in the root lookup. Their suffix is joined to the
                    // place code to form the full code to peek.
                    if (state.placePath.isEmpty() && place != null) {
                        place.contents.filter { it.content == null }.forEach { row ->
                            val tno = row.code?.lastTwo()?.padStart(2, '0') ?: "—"
                            CCell(
                                code = row.code?.let { dotted(it) } ?: "—",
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
        // A box has no grid; only the goods block below is rendered for it.
        PassLevel.Box -> Unit // lines block below renders the box contents
        PassLevel.Cell -> {
            item(key = "h") {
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
                        CCell(
                            code = dotted(p.code),
                            onClick = if (p.level == PassLevel.Loose) null else p.suffixCode?.let {
                                { callbacks.onOpenPass(PlaceContentItemDto(readability = 0, code = it)) }
                            },
                            mark = mk,
                            detail = contentMapDetailLine(p.level, p.occupied, cnt, p.meEntries, p.cellCount, compact, false),
                            value = when {
                                p.meEntries > 0 && p.level == PassLevel.Pallet -> "$cnt/${place?.totalLines ?: 0}"
                                // Unlike the pallet grid, any entries show the count here,
                                // whatever mark the branch gets.
                                p.meEntries > 0 || p.entries > 0 -> "#${cnt}"
                                else -> null
                            },
                        )
                    }
                }
            }
        }
        PassLevel.Loose -> {
            val lines = node.ownerLines()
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
    if (goods.isNotEmpty()) {
        item(key = "gh") {
            CardBlockHeader(
                stringResource(if (node.level == PassLevel.Pallet) R.string.pcard_hdr_client else R.string.pcard_hdr_goods),
                goods.size.takeIf { it > 1 }?.toString(),
            )
        }
        item(key = "gg") {
            // At most 25 lines are listed; the rest come back as aggregated rows and an overflow
            // count.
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
