/*
 * Pure helpers for one cell's stocktake state. They map box and loose DTOs into StBox models, nest
 * boxes into a tree by parentId, find the current box and the screen step, and add counted units
 * to a box or to the loose pool through copies. Two view-model extensions update the shared _ui
 * flow and do nothing while no cell is open.
 */
package store.denco.assembler.feature.wms.clientstocktake

import kotlinx.coroutines.flow.update
import store.denco.assembler.data.wms.StocktakeBoxDto
import store.denco.assembler.data.wms.StocktakeLooseDto
import store.denco.assembler.data.wms.StocktakeRouteCellDto

// ── Вложенность коробок ───────────────────────────────────────────────────

internal fun buildTree(boxes: List<StBox>): List<StNode> {
    val ids = boxes.map { it.id }.toSet()
    val children = boxes.groupBy { b -> b.parentId }
    fun node(b: StBox): StNode =
        StNode(b, (children[b.id] ?: emptyList()).map { node(it) })
    // Roots are boxes without a parent or whose parentId names no listed box, so a box under a
    // missing parent is still shown at top level.
    return boxes.filter { b -> b.parentId == null || b.parentId !in ids }.map { node(it) }
}

internal fun currentBox(c: StCellState): StBox? {
    val lit = c.litBox ?: return null
    // Prefers the copy held in boxes, so counts added by withTareBump show up, and falls back to
    // litBox when the list has no box with that id.
    return c.boxes.find { it.id == lit.id } ?: lit
}

/** Id текущей тары и всей цепочки её родителей. */
internal fun autoOpen(c: StCellState): Set<String> {
    val byId = c.boxes.associateBy { it.id }
    val seen = hashSetOf<String>()
    var cur: StBox? = currentBox(c)
    // The walk stops on an id already in seen or on a parent absent from boxes, so a parentId loop
    // cannot run forever.
    while (cur != null && seen.add(cur.id)) cur = cur.parentId?.let { byId[it] }
    return seen
}

internal fun stepOf(c: StCellState): StStep {
    val cur = currentBox(c)
    // TareDone needs a plan above zero: expected 5, counted 5 gives TareDone, while expected 0
    // stays in Tare whatever is counted.
    if (cur != null && cur.expected > 0 && cur.counted >= cur.expected) return StStep.TareDone
    if (cur != null) return StStep.Tare
    if (!c.looseMode && c.boxes.isNotEmpty()) return StStep.PickTare
    return StStep.Loose
}

/** Части планового состава ячейки, ненулевые — по КОЛИЧЕСТВУ тары, не total. */
internal fun routeParts(c: StocktakeRouteCellDto): List<Pair<StPart, Int>> {
    // Only with no pallets and no boxes is the loose count reported as OnlyLoose; pallets 2, boxes
    // 0, looseUnits 7 gives Pallets to 2 and Loose to 7.
    if (c.pallets == 0 && c.boxes == 0) {
        return if (c.looseUnits > 0) listOf(StPart.OnlyLoose to c.looseUnits) else emptyList()
    }
    return listOfNotNull(
        c.pallets.takeIf { it > 0 }?.let { StPart.Pallets to it },
        c.boxes.takeIf { it > 0 }?.let { StPart.Boxes to it },
        c.looseUnits.takeIf { it > 0 }?.let { StPart.Loose to it },
    )
}

/** Свободный залив: свои строки Loose, иначе строки ячейки, не принадлежащие ни одному ящику. */
internal fun looseRows(c: StCellState): List<StBoxRow> =
    c.loose?.rows
        ?: c.lines.filterNot { l -> c.boxes.any { b -> l.skuId in b.skuIds } }
            .map { StBoxRow(it.skuId, it.expected, it.counted) }

/** +qty SKU в [hu] (или в залив при hu==null). */
internal fun StCellState.withTareBump(hu: String?, skuId: String, qty: Int): StCellState = if (hu == null) {
    copy(loose = loose?.bumped(skuId, qty))
} else {
    copy(boxes = boxes.map { b -> if (b.id == hu) b.bumped(skuId, qty) else b })
}

private fun StBox.bumped(skuId: String, qty: Int): StBox = copy(
    counted = counted + qty,
    rows = if (rows.any { it.skuId == skuId }) {
        // A SKU with no row gets a new row with expected 0, and the box total rises in both cases.
        rows.map { if (it.skuId == skuId) it.copy(counted = it.counted + qty) else it }
    } else rows + StBoxRow(skuId, expected = 0, counted = qty),
)

// ── DTO → чистые модели ────────────────────────────────────────────────────

internal fun StocktakeBoxDto.toBox(): StBox = StBox(
    id = handlingUnitId,
    code = code,
    barcode = barcode,
    expected = unitsExpected,
    skuIds = lines.map { it.skuId },
    pallet = huType.equals("PALLET", ignoreCase = true),
    parentId = parentId,
    counted = unitsCounted,
    rows = lines.map { StBoxRow(it.skuId, it.expected, it.counted) },
    fromLocation = fromLocationCode,
)

/**
 * The loose pool reuses StBox with an empty id and code.
 */
internal fun StocktakeLooseDto.toLoose(): StBox = StBox(
    id = "", code = "", barcode = null,
    expected = unitsExpected, skuIds = lines.map { it.skuId },
    counted = unitsCounted,
    rows = lines.map { StBoxRow(it.skuId, it.expected, it.counted) },
)

// ── Вьюмодель: helpers дерева/выбора короба ────────────────────────────────

internal fun ClientStocktakeViewModel.toggleNode(id: String) = _ui.update { st ->
    val c = st.cell ?: return@update st
    val tg = if (id in c.toggled) c.toggled - id else c.toggled + id
    st.copy(cell = c.copy(toggled = tg))
}

internal fun ClientStocktakeViewModel.chooseLoose() = _ui.update { st ->
    val c = st.cell ?: return@update st
    // With litBox cleared and looseMode set, stepOf returns Loose.
    st.copy(cell = c.copy(looseMode = true, litBox = null))
}
