package store.denco.assembler.feature.wms.receive

/**
 * Строка лога прошлых операций. [where] — отображаемый адрес хранения. [mark] — маршрутный
 * маркер. [atMillis] — момент операции.
 */
data class PutRow(
    val barcode: String,
    val qty: Int,
    val where: String? = null,
    val atMillis: Long = 0,
    val mark: BoxMark? = null,
)
