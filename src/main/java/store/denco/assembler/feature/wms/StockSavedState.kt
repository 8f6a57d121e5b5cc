package store.denco.assembler.feature.wms

import androidx.lifecycle.SavedStateHandle
import store.denco.assembler.feature.wms.stock.PlacementMode
import store.denco.assembler.feature.wms.stock.QuantityMode
import store.denco.assembler.feature.wms.stock.StockScanState

/**
 * Process-death persistence of the WORKFLOW (pure SavedStateHandle helpers).
 * Only IDENTIFIER codes are persisted (plus the typed-quantity draft and the
 * owner), never fetched payloads. Typed qty is stored as Int.
 */

private const val KEY_MODE = "stock.mode"
private const val KEY_QUANTITY_MODE = "stock.quantityMode"
private const val KEY_SKU = "stock.sku"
private const val KEY_LOCATION = "stock.location"
private const val KEY_UNIT = "stock.unit"
private const val KEY_TYPED = "stock.typed"
private const val KEY_OWNER_ID = "stock.ownerId"
private const val KEY_OWNER_LABEL = "stock.ownerLabel"

internal fun SavedStateHandle.persistStock(scan: StockScanState, owner: StockOwner) {
    // Enums are stored by name. restoredScan falls back to SHELF or ONE_TAP when a stored name no
    // longer parses.
    this[KEY_MODE] = scan.mode.name
    this[KEY_QUANTITY_MODE] = scan.quantityMode.name
    // Null codes are written too, so a cleared field overwrites the earlier value and restores as
    // null.
    this[KEY_SKU] = scan.skuCode
    this[KEY_LOCATION] = scan.locationCode
    this[KEY_UNIT] = scan.unitCode
    this[KEY_TYPED] = scan.typedQuantity
    // The owner is user intent, not fetched data: persist it with the workflow.
    this[KEY_OWNER_ID] = owner.companyId
    this[KEY_OWNER_LABEL] = owner.label
}

/**
 * Missing keys restore as null codes and no typed quantity.
 */
internal fun SavedStateHandle.restoredScan(): StockScanState = StockScanState(
    mode = get<String>(KEY_MODE)
        ?.let { runCatching { PlacementMode.valueOf(it) }.getOrNull() }
        ?: PlacementMode.SHELF,
    quantityMode = get<String>(KEY_QUANTITY_MODE)
        ?.let { runCatching { QuantityMode.valueOf(it) }.getOrNull() }
        ?: QuantityMode.ONE_TAP,
    skuCode = get<String>(KEY_SKU),
    locationCode = get<String>(KEY_LOCATION),
    unitCode = get<String>(KEY_UNIT),
    typedQuantity = get<Int>(KEY_TYPED),
)

internal fun SavedStateHandle.restoredOwner(): StockOwner {
    // The label may be missing; the owner id alone is still restored.
    val id = get<Int>(KEY_OWNER_ID)
    // Without an id the owner is empty, even if a label was saved.
    return if (id != null) {
        StockOwner(id, get<String>(KEY_OWNER_LABEL))
    } else {
        StockOwner()
    }
}
