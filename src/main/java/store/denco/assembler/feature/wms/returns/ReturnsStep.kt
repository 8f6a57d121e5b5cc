package store.denco.assembler.feature.wms.returns

/**
 * Reordering entries changes their ordinal and the entries order.
 */
enum class ReturnsStep {
    Scan,          // сканер
    Pick,
    Card,          // карточка возврата
    Extras,        // экстры
    Summary,       // сводка
    Dup,           // дубль
    Cell,          // ввод ячейки
    Accepted,      // принято
    Reason,        // причина
    Photos,        // фото возврата
    Quarantine,    // карантин
    Unidentified,  // неопознанный возврат
}
