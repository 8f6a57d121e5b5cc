/*
 * Maps one incoming box record from JSON with snake_case keys onto a Kotlin data class.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoxIncomingRow(
    val id: String,
    @SerialName("client_name")
    val clientName: String? = null,
    val marketplace: String = "",
    @SerialName("supply_number")
    val supplyNumber: String? = null,
    @SerialName("mp_warehouse_name")
    val warehouseName: String? = null,
    @SerialName("supply_date")
    val supplyDate: String? = null,
    @SerialName("card_id")
    val cardId: String? = null
)
