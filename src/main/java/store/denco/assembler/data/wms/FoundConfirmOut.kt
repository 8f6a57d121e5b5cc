/*
 * Wraps an optional "found_here" result; when the key is absent, foundHere stays null.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FoundConfirmOut(
    @SerialName("found_here") val foundHere: FoundResult? = null,
)
