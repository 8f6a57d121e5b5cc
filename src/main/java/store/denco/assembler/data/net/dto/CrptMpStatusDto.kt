/*
 * Decodes a status response whose absent fields take the declared defaults, and exposes mp, which
 * repackages status, reason, edit flag, codes and support text as a MarkingMpDto.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CrptMpStatusDto(
    val ok: Boolean = false,
    @SerialName("mp_marking_status") val status: String? = null,
    @SerialName("mp_marking_reason") val reason: String? = null,
    @SerialName("mp_edit_open") val editOpen: Boolean? = null,
    val codes: List<MarkingMpCodeDto> = emptyList(),
    @SerialName("support_text") val supportText: String? = null,
) {
    val mp: MarkingMpDto?
        get() {
            // A missing or null status makes mp null, even when codes are present.
            val st = status ?: return null
            return MarkingMpDto(
                status = st,
                reason = reason,
                editOpen = editOpen,
                codes = codes,
                supportText = supportText,
            )
        }
}
