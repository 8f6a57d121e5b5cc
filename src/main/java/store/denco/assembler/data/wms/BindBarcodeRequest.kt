package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Anfrage zum Binden eines Scan-Barcodes an einen Artikel.
 */
@Serializable
data class BindBarcodeRequest(
    val barcode: String,
    @SerialName("sku_id") val skuId: String,
    @SerialName("client_scan_id") val clientScanId: String,
    val quantity: Int = 1,
    @SerialName("handling_unit_id") val handlingUnitId: String? = null,
    @SerialName("location_id") val locationId: String? = null,
    @SerialName("device_id") val deviceId: String? = null,
)
