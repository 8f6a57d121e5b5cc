/*
 * Serializable acknowledgement carrying an optional event id, kind and inventory signal, where
 * event_id and inventory_signal are the JSON key names.
 */
package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import store.denco.assembler.data.wms.InventorySignalDto

/**
 * Every field defaults to null, so decoding still succeeds when any key is absent.
 */
@Serializable
data class RozyskAck(
    @SerialName("event_id") val eventId: String? = null,
    val kind: String? = null,
    @SerialName("inventory_signal") val inventorySignal: InventorySignalDto? = null,
)
