/*
 * Holds a code plus two boolean flags for serialization; seen_expected is the JSON name, and both
 * flags default to false.
 */
package store.denco.assembler.feature.wms.inventory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SpotStartRequest(
    val code: String,
    @SerialName("seen_expected") val seenExpected: Boolean = false,
    val restart: Boolean = false,
)
