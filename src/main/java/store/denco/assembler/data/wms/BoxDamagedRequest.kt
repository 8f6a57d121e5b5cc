package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Помечает коробку как повреждённую.
 */
@Serializable
data class BoxDamagedRequest(
    @SerialName("box_code") val boxCode: String,
    val damaged: Boolean = true
)
