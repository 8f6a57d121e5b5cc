/*
 * Decodes a JSON result with an ok flag, message, code and flat mp_marking fields, then regroups
 * those fields into one MarkingMpDto on demand; missing keys default to null or an empty code
 * list.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AttachCrptResultDto(
    val ok: Boolean,
    val message: String? = null,
    val code: String? = null,
    @SerialName("mp_marking_status") val mpStatus: String? = null,
    @SerialName("mp_marking_reason") val mpReason: String? = null,
    @SerialName("mp_edit_open") val mpEditOpen: Boolean? = null,
    val codes: List<MarkingMpCodeDto> = emptyList(),
    @SerialName("support_text") val supportText: String? = null,
) {
    /**
     * Null whenever mp_marking_status is absent, even if other mp fields arrived; each read builds
     * a new object, with arguments passed by position.
     */
    val mp: MarkingMpDto? get() = mpStatus?.let {
        MarkingMpDto(
            it,
            mpReason,
            mpEditOpen,
            codes,
            supportText,
        )
    }
}
