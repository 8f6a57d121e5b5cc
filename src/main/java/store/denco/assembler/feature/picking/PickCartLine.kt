/*
 * Serializable picking cart line; every field except lineId has a default, so missing fields
 * decode to it.
 */
package store.denco.assembler.feature.picking

import kotlinx.serialization.Serializable

@Serializable
data class PickCartLine(
    val lineId: String,
    val orderId: String = "",
    val units: Int = 0,
    /** null = ждёт решения. */
    val outcome: String? = null,
    val name: String = "",
    val variant: String = "",
    val place: String = "",
    /** Сколько ещё брать. */
    val need: Int = 0,
) {
    /**
     * Any non-null outcome, even an empty string, closes the line.
     */
    val closed: Boolean get() = outcome != null
}
