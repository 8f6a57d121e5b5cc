/*
 * Describes one event on a handling unit as a serializable record whose JSON keys use snake_case
 * names.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Only id, huId and eventType must be present when decoding; the other fields default to null, and
 * payload holds any JSON object as an untyped tree.
 */
@Serializable
data class HandlingUnitEventOut(
    val id: String,
    @SerialName("hu_id") val huId: String,
    @SerialName("event_type") val eventType: String,
    @SerialName("from_location_id") val fromLocationId: String? = null,
    @SerialName("to_location_id") val toLocationId: String? = null,
    @SerialName("actor_user_id") val actorUserId: Int? = null,
    val ts: String? = null,
    val payload: JsonObject? = null,
)
