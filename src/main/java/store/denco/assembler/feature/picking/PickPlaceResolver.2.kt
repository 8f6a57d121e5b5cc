package store.denco.assembler.feature.picking

import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.data.net.dto.PlaceContentsDto
import store.denco.assembler.feature.picking.place.flattenProducts

/** Same non-blank SKU and same owner tenant (a missing tenant counts as empty). */
fun MobilePickRowDto.sameSku(other: MobilePickRowDto): Boolean =
    !skuId.isNullOrBlank() && skuId == other.skuId &&
        ownerTenantId.orEmpty() == other.ownerTenantId.orEmpty()

/** Whether the place has stock of the row's SKU, as a direct item or anywhere in its product tree. */
fun PlaceContentsDto.holds(row: MobilePickRowDto): Boolean {
    val sku = row.skuId.orEmpty()
    val tenant = row.ownerTenantId.orEmpty()
    if (items.any { holdsSame(sku, tenant, it.skuId, it.ownerTenantId, it.qtyOnHand) }) return true
    // A null tree gives null, which "== true" turns into false.
    return tree?.flattenProducts()?.any { (_, p) ->
        holdsSame(sku, tenant, p.skuId, p.ownerTenantId, p.qtyOnHand)
    } == true
}

/**
 * Stock of zero or less never counts. An empty tenant on either side matches any tenant, so row
 * tenant "" and item tenant "t1" still hold. This is looser than sameSku, which needs equal
 * tenants.
 */
private fun holdsSame(
    sku: String, tenant: String,
    itemSku: String, itemTenant: String, qty: Int,
): Boolean = qty > 0 && itemSku == sku && (tenant.isEmpty() || itemTenant.isEmpty() || itemTenant == tenant)
