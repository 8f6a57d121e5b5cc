/*
 * Holds one HuntPlace record for kotlinx serialization, with optional location, pallet, box,
 * handling unit and sku references plus reason text.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON missing any key still decodes: objects become null and
 * reasons become empty strings.
 */
@Serializable
data class HuntPlace(
    val location: HuntCode? = null,
    val pallet: HuntCode? = null,
    val box: HuntCode? = null,
    @SerialName("handling_unit") val handlingUnit: HuntHandlingUnit? = null,
    val sku: HuntSku? = null,
    @SerialName("reason_kind") val reasonKind: String = "",
    val reason: String = "",
)
