/*
 * Holds a decoded summary whose fields all have defaults, so JSON keys that are absent decode to
 * zero, null, empty or false.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps snake_case JSON keys onto these camelCase properties.
 */
@Serializable
data class HuntSummary(
    @SerialName("tasks_total") val tasksTotal: Int = 0,
    val nearest: HuntNearest? = null,
    @SerialName("checked_today") val checkedToday: Int = 0,
    val applied: HuntApplied = HuntApplied(),
    val pending: List<HuntPending> = emptyList(),
    @SerialName("waiting_supervisor") val waitingSupervisor: HuntWaiting = HuntWaiting(),
    val resume: Boolean = false,
)
