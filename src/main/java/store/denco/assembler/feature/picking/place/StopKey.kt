package store.denco.assembler.feature.picking.place

/** Key of a stop row: SKU and owner tenant, plus the source location or handling unit. */
data class StopKey(
    val skuId: String,
    val ownerTenantId: String,
    val locationId: String?,
    val handlingUnitId: String?,
)
