package store.denco.assembler.feature.picking.place

/**
 * Один кандидат в очереди: отсканированный код, ячейка, необязательный
 * контейнер и [entry].
 */
data class PlaceCall(
    val code: String,
    val locationId: String,
    val handlingUnitId: String?,
    val entry: String,
)
