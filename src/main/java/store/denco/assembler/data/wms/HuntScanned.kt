/*
 * Scan result decoded by kotlinx.serialization, where absent fields fall back to an empty code or
 * null snake_case-named codes.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HuntScanned(
    val code: String = "",
    @SerialName("location_code") val locationCode: String? = null,
    @SerialName("hu_code") val huCode: String? = null,
)
