/*
 * Defines the JSON body of a linked scan; kotlinx.serialization writes each property under the
 * snake_case key in its @SerialName, so renaming a property leaves the wire format unchanged.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only barcode and clientScanId must be supplied; quantity defaults to 1, unlistedPolicy to
 * "reject", and the rest to null.
 */
@Serializable
data class LinkedScanRequest(
    @SerialName("barcode") val barcode: String,
    @SerialName("quantity") val quantity: Int = 1,
    @SerialName("location_id") val locationId: String? = null,
    @SerialName("handling_unit_id") val handlingUnitId: String? = null,
    @SerialName("handling_unit_code") val handlingUnitCode: String? = null,
    @SerialName("client_scan_id") val clientScanId: String,
    @SerialName("unlisted_policy") val unlistedPolicy: String = "reject",
    @SerialName("discrepancy_reason") val discrepancyReason: String? = null,
)
