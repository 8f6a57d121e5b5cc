/*
 * Stock of one SKU at one location, decoded from snake_case JSON; absent fields fall back to
 * empty, null or zero.
 */
package store.denco.assembler.data.wms

import android.content.Context
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.R

@Serializable
data class SkuLocationDetail(
    @SerialName("location_barcode") val locationBarcode: String = "",
    @SerialName("warehouse_code") val warehouseCode: String? = null,
    @SerialName("zone_code") val zoneCode: String? = null,
    @SerialName("qty_on_hand") val qtyOnHand: Int = 0,
    @SerialName("qty_allocated") val qtyAllocated: Int = 0,
    @SerialName("qty_available") val qtyAvailable: Int = 0,
    @SerialName("owner_tenant_id") val ownerTenantId: String? = null,
) {
    /**
     * Joins present parts with a middle dot, e.g. W1·A·B-12; if none are present the blank join
     * yields the localized unknown-address text.
     */
    fun address(context: Context): String =
        listOfNotNull(warehouseCode, zoneCode, locationBarcode.takeIf { it.isNotBlank() }).joinToString("·")
            .ifBlank { context.getString(R.string.data_address_unknown) }
}
