/*
 * Describes a decoded receipt lookup result: a required kind, optional SKU, handling-unit or box
 * identifiers, and matching receipts.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when the JSON omits the identifiers or the receipts array.
 */
@Serializable
data class ReceiptLookupOut(
    val kind: String,
    @SerialName("sku_id") val skuId: String? = null,
    @SerialName("handling_unit_id") val handlingUnitId: String? = null,
    @SerialName("hu_type") val huType: String? = null,
    @SerialName("box_code") val boxCode: String? = null,
    val receipts: List<ReceiptBriefOut> = emptyList(),
)
