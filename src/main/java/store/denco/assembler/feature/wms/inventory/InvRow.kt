package store.denco.assembler.feature.wms.inventory

/**
 * Строка пересчёта. [line] и [huId] могут отсутствовать.
 */
data class InvRow(
    val key: String,
    val line: SpotLine?,
    val sku: SpotSku,
    val huId: String?,
)
