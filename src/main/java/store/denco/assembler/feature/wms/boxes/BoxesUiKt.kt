package store.denco.assembler.feature.wms.boxes

/** Номер коробки: позиция HU в раскладке (с 1); для незафиксированной — следующий после всех. */
fun boxNumber(layout: BoxLayout, huId: String?): Int {
    // An unmatched huId gives -1, so with 3 units it becomes 4.
    val idx = layout.units.indexOfFirst { it.id == huId }
    return if (idx >= 0) idx + 1 else layout.units.size + 1
}
