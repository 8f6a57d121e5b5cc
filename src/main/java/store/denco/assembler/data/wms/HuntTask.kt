/*
 * Holds one hunt task decoded from snake_case JSON via kotlinx.serialization: the target hunt,
 * optional place and item references, retry state and upcoming places.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing a key still decodes, e.g. absent attempt
 * becomes 1.
 */
@Serializable
data class HuntTask(
    @SerialName("task_id") val taskId: String = "",
    val hunt: HuntRef = HuntRef(),
    val location: HuntCode? = null,
    val pallet: HuntCode? = null,
    val box: HuntCode? = null,
    @SerialName("handling_unit") val handlingUnit: HuntHandlingUnit? = null,
    val sku: HuntSku? = null,
    @SerialName("reason_kind") val reasonKind: String = "",
    val reason: String = "",
    val barcodes: List<String> = emptyList(),
    val attempt: Int = 1,
    val recount: Boolean = false,
    @SerialName("of_sku") val ofSku: HuntOfSku = HuntOfSku(),
    @SerialName("queue_total") val queueTotal: Int = 0,
    @SerialName("next_up") val nextUp: List<HuntPlace> = emptyList(),
)
