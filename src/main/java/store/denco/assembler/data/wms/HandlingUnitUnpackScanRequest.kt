/*
 * Serializable body for one barcode scan while unpacking a handling unit; the multiword fields use
 * snake_case JSON keys.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HandlingUnitUnpackScanRequest(
    val barcode: String,
    val quantity: Int = 1,
    @SerialName("client_scan_id") val clientScanId: String,
    @SerialName("lot_number") val lotNumber: String? = null,
    @SerialName("unit_cost") val unitCost: Double? = null,
)
