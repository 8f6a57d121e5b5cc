package store.denco.assembler.feature.picking

import store.denco.assembler.feature.picking.place.StopKey

/**
 * [StopKey] активной позиции: SKU, владелец и место (ячейка или единица
 * хранения). null, если открыта сводка или каких-то данных не хватает.
 */
fun PickingUiState.activeStopKey(): StopKey? {
    if (summaryVisible) return null
    val p = active ?: return null
    // A blank SKU or owner counts as missing, the same as null.
    val sku = p.skuId?.takeUnless { it.isBlank() } ?: return null
    val owner = p.ownerTenantId?.takeUnless { it.isBlank() } ?: return null
    // Either a location or a handling unit is enough. Both are passed on as they are, even if both
    // are set.
    if (p.locationId.isNullOrBlank() && p.handlingUnitId.isNullOrBlank()) return null
    return StopKey(sku, owner, p.locationId, p.handlingUnitId)
}

/** Id первой строки активной позиции. */
fun PickingUiState.activeStopId(): String? = active?.lines?.firstOrNull()?.lineId
