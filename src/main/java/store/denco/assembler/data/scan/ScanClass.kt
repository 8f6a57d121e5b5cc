package store.denco.assembler.data.scan

/** Класс отсканированного кода. */
enum class ScanClass {
    HANDLING_UNIT,
    LOCATION,              // адрес ячейки
    MARKING_CODE,          // код, разобранный CrptCodeParser
    SKU_CANDIDATE,         // всё прочее
    SUPPLIER_BOX,          // 00 + SSCC, check-digit сошёлся
    INVALID_SUPPLIER_BOX,  // 00 + SSCC, но check-digit не сошёлся
    EMPTY
}
