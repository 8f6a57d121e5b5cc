/*
 * Holds a hunt count result decoded from or encoded to JSON with kotlinx.serialization, mapping
 * snake_case keys onto Kotlin properties.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key missing from the input falls back to it, for example
 * outcome to "recount" and the counts to null.
 */
@Serializable
data class HuntCountOut(
    @SerialName("task_id") val taskId: String = "",
    val outcome: String = "recount",
    val attempt: Int = 1,
    val hunt: HuntRef = HuntRef(),
    val found: List<HuntTransfer> = emptyList(),
    @SerialName("queue_total") val queueTotal: Int = 0,
    @SerialName("accepted_by") val acceptedBy: String? = null,
    val expected: Int? = null,
    val counted: Int? = null,
    val diff: Int? = null,
)
