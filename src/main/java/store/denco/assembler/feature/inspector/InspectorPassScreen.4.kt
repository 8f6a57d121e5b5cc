/*
 * Builds the header and card group for each level section of the inspector pass list. Each section
 * pairs a header function, which passes a title and a meta line to CardBlockHeader, with a group
 * function that lays out rows inside CardGroup via a ColumnScope helper. The flat flag swaps
 * count-bearing titles for short ones. Box and cell rows route taps to callbacks.onStep with the
 * branch id.
 */
package store.denco.assembler.feature.inspector

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceContentsDto
import store.denco.assembler.ui.component.placecard.CardBlockHeader
import store.denco.assembler.ui.component.placecard.CardGroup
import store.denco.assembler.ui.component.placecard.CardHair
import store.denco.assembler.ui.component.placecard.CardNote

// Builders for the inspector pass list's level sections (boxes, cells, owners,
// pallet and the dto group), which are emitted as items in the lazy list.
@Composable
private fun LazyItemScope.levelItemsBoxesHeader(
    boxes: List<PassBranch>,
    loose: Int,
    flat: Boolean
) {
    // The title counts listed boxes plus loose ones, while the meta counts only listed boxes. For
    // example, 3 boxes and 2 loose give a title of 5 and a meta of 3.
    val total = boxes.size + loose
    val hdr = if (flat) {
        stringResource(R.string.inspector_pass_hdr_boxes_short)
    } else {
        stringResource(R.string.inspector_pass_hdr_boxes, total)
    }
    val stockMeta = stringResource(R.string.inspector_pass_with_goods, boxes.size)
    CardBlockHeader(hdr, stockMeta, false)
}
@Composable
private fun LazyItemScope.levelItemsBoxesGroup(
    boxes: List<PassBranch>,
    loose: Int,
    callbacks: PassCallbacks,
) {
    CardGroup {
        boxesGroupContent(boxes, loose, callbacks)
    }
}
@Composable
private fun ColumnScope.boxesGroupContent(
    boxes: List<PassBranch>,
    loose: Int,
    callbacks: PassCallbacks,
) {
    boxes.forEachIndexed { i, b ->
        if (i > 0) CardHair()
        // Keyed on callbacks and the branch, so PassBranchRow receives the same lambda across
        // recompositions until either of them changes.
        val onStep = remember(callbacks, b) { { callbacks.onStep(b.id) } }
        PassBranchRow(b, onStep)
    }
    // Loose boxes get no rows of their own, only one note carrying their count after a separator.
    // With zero loose boxes, no note is shown.
    if (loose > 0) {
        CardHair()
        CardNote(
            stringResource(R.string.inspector_pass_empty_boxes, loose),
        )
    }
}
@Composable
private fun LazyItemScope.levelItemsCellHeader(
    boxes: List<PassBranch>,
    flat: Boolean,
    selected: PassNode,
) {
    // Branches at the Loose level are left out of the place count. If every branch is loose or the
    // list is empty, the short title is used even when not flat, so the plural never gets zero.
    val placeCount = boxes.count { it.level != PassLevel.Loose }
    val hdr = if (flat || placeCount == 0) {
        stringResource(R.string.inspector_pass_hdr_cell_short)
    } else {
        stringResource(
            R.string.inspector_pass_hdr_cell,
            pluralStringResource(R.plurals.inspector_pass_places, placeCount, placeCount),
        )
    }
    // The meta comes from the selected node's items, not from the boxes passed in.
    val onHand = selected.items.getOnHand()
    val cellMeta = stringResource(R.string.entry_row_meta_pcs, onHand.grouped())
    CardBlockHeader(hdr, cellMeta, false)
}
@Composable
private fun LazyItemScope.levelItemsCellGroup(
    boxes: List<PassBranch>,
    callbacks: PassCallbacks,
) {
    CardGroup {
        cellGroupContent(boxes, callbacks)
    }
}
@Composable
private fun ColumnScope.cellGroupContent(
    boxes: List<PassBranch>,
    callbacks: PassCallbacks,
) {
    boxes.forEachIndexed { i, b ->
        if (i > 0) CardHair()
        val onStep = remember(callbacks, b) { { callbacks.onStep(b.id) } }
        PassBranchRow(b, onStep)
    }
}
@Composable
private fun LazyItemScope.levelItemsOwnersHeader(
    flat: Boolean,
    owners: List<OwnerLine>,
    selected: PassNode,
) {
    val hdr = if (flat) {
        stringResource(R.string.inspector_pass_hdr_owners_short)
    } else {
        stringResource(
            R.string.inspector_pass_hdr_owners,
            pluralStringResource(R.plurals.cm_clients, owners.size, owners.size),
        )
    }
    // The meta counts positions of the selected node, independent of how many owners are listed.
    val posCount = selected.items.getPositions()
    val ownerMeta = pluralStringResource(R.plurals.pcard_positions, posCount, posCount)
    CardBlockHeader(hdr, ownerMeta, false)
}
@Composable
private fun LazyItemScope.levelItemsOwnersGroup(owners: List<OwnerLine>) {
    CardGroup {
        ownersGroupContent(owners)
    }
}
@Composable
private fun ColumnScope.ownersGroupContent(owners: List<OwnerLine>) {
    owners.forEachIndexed { i, ro ->
        if (i > 0) CardHair()
        PassOwnerRow(ro)
    }
}
@Composable
private fun LazyItemScope.levelItemsPalletHeader(
    selected: PassNode,
    flat: Boolean,
    boxes: List<PassBranch>,
) {
    // The order of checks matters here. A Pallet-level selection shows the on-pallet title even
    // when flat is set.
    val palletHdr = when {
        selected.level == PassLevel.Pallet ->
            stringResource(R.string.inspector_pass_hdr_on_pallet)
        flat -> stringResource(R.string.pcard_hdr_in_box_short)
        else -> {
            val n = boxes.getPositions()
            stringResource(
                R.string.pcard_hdr_in_box,
                pluralStringResource(R.plurals.pcard_positions, n, n),
            )
        }
    }
    // Whichever title branch is chosen, the meta totals on-hand across all boxes.
    val palletMeta = stringResource(R.string.entry_row_meta_pcs, boxes.getOnHand().grouped())
    CardBlockHeader(palletHdr, palletMeta, false)
}
@Composable
private fun LazyItemScope.levelItemsDtoGroup(
    boxes: List<PassBranch>,
    dto: PlaceContentsDto,
    callbacks: PassCallbacks,
    selected: PassNode,
) {
    CardGroup {
        dtoGroupContent(boxes, dto, callbacks, selected)
    }
}
