/*
 * Holds an inventory signal decoded with kotlinx.serialization, where defaults let any missing
 * key, including hunt_id, fall back.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InventorySignalDto(
    val added: Boolean = false,
    val already: Boolean = false,
    @SerialName("hunt_id") val huntId: String = "",
    val number: Int = 0,
)
