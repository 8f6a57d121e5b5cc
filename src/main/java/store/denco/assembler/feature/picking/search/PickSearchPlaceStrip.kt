package store.denco.assembler.feature.picking.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RadioButtonChecked
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import store.denco.assembler.R
import store.denco.assembler.ui.WidthClass
import store.denco.assembler.ui.currentWidthClass
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * One-line place strip above the plate. The state is the label, never colour
 * alone: a hairline frame = not carried, a filled container = carried.
 *
 * With [targets], an askable place offers the "unknown" escape as a small
 * trailing TextButton, and a code longer than the strip allows then hides the
 * state label.
 */
@Composable
fun PickSearchPlaceStrip(
    state: PickSearchUiState,
    targets: Boolean,
    onDeclareUnknown: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val model = state.placeStrip()
    val carried = model.carried
    // Background and border come before padding, so the frame or fill spans the full strip height
    // and width.
    Row(
        modifier
            .fillMaxWidth()
            .testTag("pick_search_place")
            // Place changes are announced politely.
            .semantics(mergeDescendants = true) { liveRegion = LiveRegionMode.Polite }
            .then(
                if (carried) Modifier.background(MaterialTheme.colorScheme.surfaceContainer)
                else Modifier.border(PrimitiveTokens.spacing05, MaterialTheme.colorScheme.outlineVariant),
            )
            .heightIn(min = Dimens.targetMin)
            .padding(horizontal = Dimens.spaceSm),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val textColor =
            if (carried) MaterialTheme.colorScheme.onSurface
            else MaterialTheme.colorScheme.onSurfaceVariant
        // With the trailing button mounted, a code wider than this drops the
        // state label; a larger font scale tightens the limit.
        val fontScale = LocalDensity.current.fontScale
        // The comparison is strict: a font scale of exactly 1.1 keeps the 9-character limit.
        val maxCodeLen = if (fontScale > DENSE_FONT_SCALE) 7 else 9
        // A null code counts as length 0, so it never drops the label. Example: at font scale 1.2
        // the limit is 7, so "A-01-02-03" (10 chars) with the button mounted hides the label. At
        // scale 1.0 the limit is 9, and the same code still hides it.
        val label = model.label?.takeIf { !((model.code?.length ?: 0) > maxCodeLen && targets && model.askable) }
        if (label != null) {
            Text(
                text = stringResource(label),
                color = textColor,
                maxLines = 1,
                style = MaterialTheme.typography.labelLarge,
            )
        }
        val code = model.code
        if (code != null) {
            // Monospace keeps the place code tabular.
            Text(
                text = code,
                modifier = Modifier.weight(1f),
                color = textColor,
                fontWeight = if (model.carried) FontWeight.W600 else FontWeight.W400,
                maxLines = 1,
                style = MaterialTheme.typography.titleLarge.copy(fontFamily = FontFamily.Monospace),
            )
        } else {
            // This empty weighted row fills the gap left by a missing code, so the unknown button
            // stays at the trailing edge.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {}
        }
        if (targets && model.askable) {
            TextButton(
                onClick = onDeclareUnknown,
                modifier = Modifier
                    .heightIn(min = Dimens.targetMin)
                    .testTag("pick_search_place_unknown")
                    .semantics(mergeDescendants = false) {
                        // The button overrides the row's polite region and is announced
                        // assertively.
                        liveRegion = LiveRegionMode.Assertive
                    },
            ) { Text(stringResource(R.string.pick_search_place_unknown_action)) }
        }
    }
}

/**
 * Ranked cells of a taking answer. Two modes share the shell:
 *
 * - **Default** (`notFoundMode = false`): a toggle badge plus plain
 *   informational lines; the source cell is filtered out, and nothing renders
 *   when no other cell is left.
 * - **Not-found** ([notFoundMode] = true): a header plus selectable choice
 *   rows ([PickSearchCellChoice]); the answering cell is listed last, an empty
 *   list shows one neutral line, and a stocked set made only of buffer cells
 *   shows the buffer hint.
 *
 * The mounted count is capped ([CELLS_SHOWN], or [cellsMounted] in not-found
 * mode) and a footer reports the total against the shown count.
 */
@Composable
fun PickSearchCells(
    answer: PickSearchAnswer.Taking,
    place: String?,
    expanded: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
    notFoundMode: Boolean = false,
    // Not-found mode: the picked cell (drives the selected row) and its capture.
    chosen: PickSearchCell? = null,
    onChoose: (PickSearchCell) -> Unit = {},
) {
    // The match ignores case, and partition keeps ranked order inside each group. A null place
    // matches no cell: not-found mode keeps the ranking as is, and default mode filters nothing.
    val cells =
        if (notFoundMode) answer.cells.partition { it.code.equals(place, ignoreCase = true) }
            .let { (source, rest) -> rest + source } // answering cell last
        else answer.cells.filter { !it.code.equals(place, ignoreCase = true) }
    // Only default mode bails out on an empty list. Not-found mode always renders its header and
    // then the neutral empty line.
    if (cells.isEmpty() && !notFoundMode) return
    Column(
        modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(
            if (notFoundMode) Dimens.spaceXs else Dimens.spaceXxs,
        ),
        horizontalAlignment = Alignment.Start,
    ) {
        if (notFoundMode) {
            Text(
                text = stringResource(R.string.pick_search_alternatives_header),
                modifier = Modifier.testTag("pick_search_cells_header"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelLarge,
            )
        } else {
            // Resolved here for the same reason: stringResource cannot run inside the semantics
            // block.
            val stateDesc = stringResource(
                if (expanded) R.string.pick_search_cells_expanded
                else R.string.pick_search_cells_collapsed,
            )
            TextButton(
                onClick = onToggle,
                modifier = Modifier
                    .sizeIn(minWidth = Dimens.targetMin, minHeight = Dimens.targetMin)
                    .testTag("pick_search_cells_badge")
                    .semantics(mergeDescendants = false) { stateDescription = stateDesc },
            ) {
                // The chevron glyphs are passed as a format argument, not drawn as an icon.
                Text(
                    stringResource(
                        if (answer.cellsTruncated) R.string.pick_search_cells_badge_more
                        else R.string.pick_search_cells_badge,
                        cells.size,
                        if (expanded) CHEVRON_UP else CHEVRON_DOWN,
                    ),
                    maxLines = 1,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            // A collapsed badge ends the column here. Its count is the filtered size, so the
            // source cell is never counted.
            if (!expanded) return@Column
        }
        if (cells.isEmpty()) {
            Text(
                text = stringResource(R.string.pick_search_alternatives_empty),
                modifier = Modifier.testTag("pick_search_cells_empty"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            // The default mode always mounts CELLS_SHOWN. Not-found mode depends on width and font
            // scale, with 2 on compact widths above the dense scale.
            val mounted = if (notFoundMode) cellsMounted() else CELLS_SHOWN
            val shown = cells.take(mounted)
            // Warehouse names are counted over the mounted cells only, and null names are dropped.
            // A single distinct name among them hides every warehouse line.
            val names = shown.mapNotNull(PickSearchCell::warehouseName).distinct()
            val multiWarehouse = names.size > 1
            shown.forEach { cell ->
                if (notFoundMode) {
                    // Selection compares codes exactly, while the source check ignores case.
                    PickSearchCellChoice(
                        cell,
                        selected = cell.code == chosen?.code,
                        withWarehouse = multiWarehouse,
                        onChoose = { onChoose(cell) },
                        isSource = cell.code.equals(place, ignoreCase = true),
                    )
                } else {
                    PickSearchCellLine(cell, withWarehouse = multiWarehouse)
                }
            }
            // This checks every filtered cell, not just the mounted ones. Zero-quantity cells are
            // ignored, so a list with no stock at all shows no buffer hint.
            val lines = cells.filter { cell -> cell.qtyAvailable > 0 }
            if (notFoundMode && lines.isNotEmpty() && lines.all(PickSearchCell::isBuffer)) {
                Text(
                    text = stringResource(R.string.pick_search_buffer_hint),
                    modifier = Modifier.testTag("pick_search_cells_buffer_hint"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The total is taken from the unfiltered answer and never falls below the received
            // list size. Example: cellsTotal 0 with 8 received cells reports 8, and shown is at
            // most 6 in default mode.
            Text(
                text = stringResource(
                    R.string.pick_search_cells_footer,
                    maxOf(answer.cellsTotal, answer.cells.size),
                    shown.size,
                ),
                modifier = Modifier.testTag("pick_search_cells_footer"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

/** Default-mode informational cell line. */
@Composable
private fun PickSearchCellLine(cell: PickSearchCell, withWarehouse: Boolean) {
    Row(
        Modifier.fillMaxWidth().testTag("pick_search_cells_line"),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Monospace keeps the cell code tabular.
        Text(
            text = cell.code,
            maxLines = 1,
            style = MaterialTheme.typography.titleLarge.copy(fontFamily = FontFamily.Monospace),
        )
        // The weighted spacer pushes the quantity, warehouse and recently-empty texts to the
        // trailing edge.
        Spacer(Modifier.weight(1f))
        Text(
            stringResource(R.string.remove_skip_qty, cell.qtyAvailable),
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )
        // This is empty when withWarehouse is false or the name is null, and then no text is
        // mounted.
        listOfNotNull(cell.warehouseName.takeIf { withWarehouse }).takeIf { it.isNotEmpty() }
            ?.let {
                Text(
                    it.joinToString(" · "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        if (cell.recentlyEmpty) {
            Text(
                stringResource(R.string.pick_search_cell_recently_empty),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * How many ranked cells not-found mode mounts: [CELLS_SHOWN] off compact
 * widths, [CELLS_SHOWN_COMPACT] on compact, and one less above
 * [DENSE_FONT_SCALE].
 */
@Composable
private fun cellsMounted(): Int =
    if (currentWidthClass() != WidthClass.Compact) CELLS_SHOWN
    else if (LocalDensity.current.fontScale > DENSE_FONT_SCALE) 2 else CELLS_SHOWN_COMPACT

/**
 * Not-found-mode selectable choice row: a radio glyph, the cell code and its
 * quantity, then optional chips (buffer / recently empty / source) and the
 * warehouse line.
 */
@Composable
private fun PickSearchCellChoice(
    cell: PickSearchCell,
    selected: Boolean,
    withWarehouse: Boolean,
    onChoose: () -> Unit,
    isSource: Boolean = false,
) {
    // Resolved during composition because the semantics block is not composable and cannot call
    // stringResource.
    val chosenDesc = stringResource(R.string.pick_search_cell_chosen)
    // Above the dense font scale the qty falls back to a smaller style.
    val fontScale = LocalDensity.current.fontScale
    // Both styles use tabular figures, so quantities line up across rows.
    val qtyStyle =
        if (fontScale > DENSE_FONT_SCALE) MaterialTheme.typography.titleSmall.tnum()
        else MaterialTheme.typography.titleMedium.tnum()
    // The clip comes before the background and selectable, so both the selected fill and the press
    // ripple take the rounded corners.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Dimens.radiusSm))
            .then(
                if (selected) {
                    // The fill goes on before padding, so it covers the whole row including its
                    // inner padding.
                    Modifier.background(MaterialTheme.colorScheme.secondaryContainer)
                } else {
                    // An empty Modifier keeps the chain uniform when the row is not selected.
                    Modifier
                },
            )
            .selectable(
                selected = selected,
                role = Role.RadioButton,
                onClick = onChoose,
            )
            .heightIn(min = Dimens.targetMin)
            .testTag("pick_search_cells_row")
            // stateDescription only: the row's children form the accessible name.
            .semantics(mergeDescendants = false) {
                // Unselected rows set no state description at all.
                if (selected) stateDescription = chosenDesc
            }
            .padding(horizontal = Dimens.spaceXs, vertical = Dimens.spaceXxs),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Glyphs are decorative here — the row's selectable() owns the RadioButton role.
            Icon(
                imageVector =
                    if (selected) Icons.Filled.RadioButtonChecked
                    else Icons.Filled.RadioButtonUnchecked,
                contentDescription = null,
                modifier = Modifier.size(PickSearchDimens.cellGlyph),
                tint =
                    if (selected) MaterialTheme.colorScheme.onSurface
                    else MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Monospace keeps the cell code tabular.
            Text(cell.code, style = MaterialTheme.typography.titleLarge.copy(fontFamily = FontFamily.Monospace),
                fontWeight = if (selected) FontWeight.W600 else FontWeight.W400, maxLines = 1)
            // The weighted spacer pushes the quantity to the trailing edge, whatever the code
            // length.
            Spacer(Modifier.weight(1f))
            Text(stringResource(R.string.remove_skip_qty, cell.qtyAvailable), maxLines = 1, style = qtyStyle)
        }
        // Chip row + warehouse line sit under the code/qty line so they never
        // squeeze it.
        if (cell.isBuffer || cell.recentlyEmpty || isSource) {
            // The chips render in a fixed order: buffer, recently empty, source.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (cell.isBuffer) {
                    Text(
                        stringResource(R.string.pick_search_cell_buffer),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.W600,
                        style = MaterialTheme.typography.titleSmall,
                    )
                }
                if (cell.recentlyEmpty) {
                    Text(
                        stringResource(R.string.pick_search_cell_recently_empty),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.titleSmall,
                    )
                }
                if (isSource) {
                    Text(
                        stringResource(R.string.pick_search_cell_source),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.titleSmall,
                    )
                }
            }
        }
        // This is empty when withWarehouse is false or the name is null, and then no warehouse
        // line is mounted.
        listOfNotNull(cell.warehouseName.takeIf { withWarehouse }).takeIf { it.isNotEmpty() }
            ?.let {
                Text(
                    it.joinToString(" · "),
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
    }
}

/**
 * What the place strip shows for this state: an anchor first, then the chosen
 * cell, then a known place code; otherwise the unknown or the ask state.
 */
fun PickSearchUiState.placeStrip(): PickPlaceStrip {
    // A local copy lets the null check smart-cast the anchor.
    val anchor = anchor
    if (anchor != null) {
        // A present anchor decides the strip outright, even when chosenCell or placeCode are also
        // set.
        return when {
            anchor.carries -> PickPlaceStrip(R.string.pick_search_place_carried, anchor.code, true, false)
            // A stale anchor is checked only after carries, so an anchor that both carries and is
            // stale shows as carried.
            anchor.stale -> PickPlaceStrip(R.string.pick_search_place_stale, anchor.code, false, true)
            else -> PickPlaceStrip(R.string.pick_search_place_typed, anchor.code, false, true)
        }
    }
    // The chosen cell outranks a known place code.
    chosenCell?.let { return PickPlaceStrip(R.string.pick_search_place_carried, it.code, true, false) }
    placeCode?.let { return PickPlaceStrip(R.string.pick_search_place_carried, it, true, false) }
    // The unknown state shows no code. Its two flags are the same as those of the carried states
    // above.
    if (placeUnknown) return PickPlaceStrip(R.string.pick_search_place_unknown, null, true, false)
    // The ask state is the fallback when nothing else is known.
    return PickPlaceStrip(R.string.pick_search_place_ask, null, false, true)
}

/** Font scale above which the strip, the cells cap and the qty style tighten. */
const val DENSE_FONT_SCALE = 1.1f
/**
 * These are interpolated into the badge text as the collapsed and expanded markers.
 */
private const val CHEVRON_DOWN = "▾"
private const val CHEVRON_UP = "▴"

/** Cells mounted in default mode and off compact widths. */
const val CELLS_SHOWN = 6

/** Cells mounted in not-found mode on compact widths. */
const val CELLS_SHOWN_COMPACT = 3
