/*
 * Holds one step of a trail decoded from JSON whose keys are snake_case. Box entries stay as raw
 * JSON elements and are turned into code and quantity pairs only when getBoxList is called.
 */
package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Every property has a default, so a JSON object that lacks any key still decodes, and group falls
 * back to "path".
 */
@Serializable
data class RozyskTrailStep(
    val kind: String = "",
    val group: String = "path",
    val at: String? = null,
    @SerialName("actor_id") val actorId: Long? = null,
    @SerialName("actor_name") val actorName: String? = null,
    @SerialName("receipt_number") val receiptNumber: String? = null,
    @SerialName("supplier_name") val supplierName: String? = null,
    val qty: Int? = null,
    val boxes: List<JsonElement> = emptyList(),
    @SerialName("pallet_code") val palletCode: String? = null,
    @SerialName("location_code") val locationCode: String? = null,
    @SerialName("handling_unit_code") val handlingUnitCode: String? = null,
    @SerialName("handling_unit_codes") val handlingUnitCodes: List<String> = emptyList(),
    val how: String? = null,
    val event: String? = null,
) {

    /**
     * Списки коробов приходят либо массивом объектов {code, qty},
     * либо массивом строк.
     */
    fun getBoxList(): List<Pair<String, Int?>> = boxes.mapNotNull {
        // JsonNull counts as a JsonPrimitive, and its contentOrNull is null, so it is dropped.
        // Nested arrays fall to the else branch and are dropped too.
        when (it) {
            is JsonObject -> {
                // An object with no "code" key is skipped. A "code" that is an object or array
                // makes jsonPrimitive throw.
                val code = it["code"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
                // For example, {"code":"B1","qty":2} gives ("B1", 2), and a missing or non-integer
                // qty gives ("B1", null).
                val qty = it["qty"]?.jsonPrimitive?.intOrNull
                code to qty
            }
            is JsonPrimitive -> it.contentOrNull?.let { c -> c to null }
            else -> null
        }
    }
}
