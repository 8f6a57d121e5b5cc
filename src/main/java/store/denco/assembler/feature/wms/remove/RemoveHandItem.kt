/*
 * Immutable record of one inventory item, holding its SKU, location, optional owner and quantity
 * counts; data-class equality compares every field.
 */
package store.denco.assembler.feature.wms.remove

data class RemoveHandItem(
    val inventoryItemId: String,
    val skuId: String,
    val skuCode: String,
    val productName: String,
    val locationId: String,
    val locationCode: String,
    val ownerName: String?,
    val ownerCompanyId: Int? = null,
    val qtyAvailable: Int,
    val qtyAllocated: Int,
    val qty: Int,
    val moveReserved: Boolean = false,
)
