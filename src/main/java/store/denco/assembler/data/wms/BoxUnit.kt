/*
 * Serializable handling-unit record; snake_case JSON keys map through SerialName, and only id is
 * required, with absent keys taking defaults such as huType "BOX".
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoxUnit(
    val id: String,
    val code: String = "",
    val barcode: String = "",
    @SerialName("external_code") val externalCode: String? = null,
    @SerialName("hu_type") val huType: String = "BOX",
    @SerialName("parent_id") val parentId: String? = null,
    val claim: BoxClaimInfo? = null,
    val items: List<BoxItem> = emptyList(),
)
