/*
 * Carries one box supply record serialized with snake_case JSON keys.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding requires id and card_id; absent fields take defaults, such as boxType BOX.
 */
@Serializable
data class BoxSupplyInfo(
    val id: String,
    @SerialName("card_id") val cardId: String,
    val marketplace: String? = null,
    @SerialName("warehouse_name") val warehouseName: String? = null,
    @SerialName("acceptance_at") val acceptanceAt: String? = null,
    @SerialName("box_type") val boxType: String = "BOX",
    val locked: Boolean = false,
)
