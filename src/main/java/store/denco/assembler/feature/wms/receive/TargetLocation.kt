package store.denco.assembler.feature.wms.receive

/**
 * Локация приёмки. Если длинное имя не задано, используется [displayCode].
 */
data class TargetLocation(
    // то, что видит оператор и сканирует
    val barcode: String,
    val displayCode: String,
    // технические id
    val locationId: String? = null,
    val huId: String? = null,
    // дескрипторы
    val longName: String = displayCode,
    val code: String? = null,
    val container: Boolean = false,
)
