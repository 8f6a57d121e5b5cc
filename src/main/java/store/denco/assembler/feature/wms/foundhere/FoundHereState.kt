package store.denco.assembler.feature.wms.foundhere

import store.denco.assembler.data.wms.FoundResult

// Короб и паллета: необязательный префикс HU:, буква B/P и ровно 12 цифр; всё прочее — ячейка.
private val BOX = Regex("^(HU:)?B\\d{12}$", RegexOption.IGNORE_CASE)
private val PALLET = Regex("^(HU:)?P\\d{12}$", RegexOption.IGNORE_CASE)

/**
 * Case is ignored, so "b123456789012" is a Box; "B12345" has too few digits and becomes a Cell.
 */
fun placeKindOf(code: String): FhKindOfPlace = when {
    PALLET.matches(code) -> FhKindOfPlace.Pallet
    BOX.matches(code) -> FhKindOfPlace.Box
    else -> FhKindOfPlace.Cell
}

/** Строки результата: позиция из списка, цифры ответа по тому же индексу (порядок сохранён). */
fun resultRows(items: List<FhItem>, results: List<FoundResult>): List<FhRow> =
    items.mapIndexed { i, it ->
        val r = results.getOrNull(i)
        // If results is shorter than items, the row keeps the item's name and code, with no moves
        // and zero counts.
        FhRow(
            name = r?.sku?.name ?: it.name,
            code = r?.sku?.code ?: it.code,
            qty = it.qty,
            moves = r?.moves ?: emptyList(),
            found = r?.found ?: 0,
            alreadyHere = r?.alreadyHere ?: 0,
        )
    }
