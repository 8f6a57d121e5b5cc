/*
 * Holds a handling unit's card as a serializable value: the unit itself, the path leading to it,
 * its location, child units, supplier boxes, receipt, owner names and a matched box code.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only unit is required, since every other property has a default, so JSON missing those keys
 * still decodes, with empty lists or nulls in their place.
 */
@Serializable
data class HandlingUnitCardOut(
    val unit: HandlingUnitOut,
    val path: List<HuShortOut> = emptyList(),
    @SerialName("location_id") val locationId: String? = null,
    @SerialName("location_code") val locationCode: String? = null,
    val children: List<HuShortOut> = emptyList(),
    @SerialName("supplier_boxes") val supplierBoxes: List<SupplierBoxRowOut> = emptyList(),
    val receipt: ReceiptBriefOut? = null,
    @SerialName("owner_names") val ownerNames: List<String> = emptyList(),
    @SerialName("matched_box_code") val matchedBoxCode: String? = null,
)
