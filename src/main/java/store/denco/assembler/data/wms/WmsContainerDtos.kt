package store.denco.assembler.data.wms

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** Pull a string out of an event `payload`, or null if absent or not a primitive. */
fun HandlingUnitEventOut.payloadString(key: String): String? =
    (payload?.get(key) as? JsonPrimitive)?.contentOrNull

/** Pull an int out of an event `payload`, or null if absent/unparsable. */
fun HandlingUnitEventOut.payloadInt(key: String): Int? =
    (payload?.get(key) as? JsonPrimitive)?.contentOrNull?.toIntOrNull()
