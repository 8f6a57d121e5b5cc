/*
 * Decodes a result reply whose fields all have defaults, so absent JSON keys still parse; the flat
 * mp_marking_* fields are regrouped into one MarkingMpDto on each read.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReplaceCrptResultDto(
    val ok: Boolean = false,
    val code: String? = null,
    val message: String? = null,
    val attachedTotal: Int? = null,
    @SerialName("mp_marking_status")
    val mpStatus: String? = null,
    @SerialName("mp_marking_reason")
    val mpReason: String? = null,
    @SerialName("mp_edit_open")
    val mpEditOpen: Boolean? = null,
    val codes: List<MarkingMpCodeDto> = emptyList(),
    @SerialName("support_text")
    val supportText: String? = null,
) {
    /** Данные маркировки маркетплейса; null, если статус не пришёл. */
    val mp: MarkingMpDto?
        get() = mpStatus?.let {
            // Only the status is required here; reason, edit flag and support text pass through as
            // null, and codes may be empty.
            MarkingMpDto(it, mpReason, mpEditOpen, codes, supportText)
        }
}
