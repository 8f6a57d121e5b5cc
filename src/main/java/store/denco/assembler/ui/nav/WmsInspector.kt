/*
 * Navigation destination whose access is Access.Wms, carrying up to three optional lookup values.
 */
package store.denco.assembler.ui.nav

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WmsInspector(
    val code: String? = null,
    @SerialName("location_id") val locationId: String? = null,
    @SerialName("place_code") val placeCode: String? = null,
) : Dest {
    override val access: Access get() = Access.Wms
}
