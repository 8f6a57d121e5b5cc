package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Результат привязки маркировки к заказу.
 *
 * Все поля необязательны; отсутствующие в ответе получают значения по умолчанию.
 */
@Serializable
data class AttachByOrderResultDto(
    val ok: Boolean = false,
    val code: String? = null,
    val message: String? = null,
    val ready: Boolean = false,
    val required: Int? = null,
    val attachedTotal: Int? = null,
    val orderProductId: Int? = null,
    val marketplacePush: String? = null,
    val markingConfirm: String? = null,
    val pushError: String? = null,
    /**
     * Опциональный блок mp_* внутри этого же ответа.
     * Раскладывается в общий [MarkingMpDto] при каждом обращении к [mp].
     */
    @SerialName("mp_marking_status") val mpStatus: String? = null,
    @SerialName("mp_marking_reason") val mpReason: String? = null,
    @SerialName("mp_edit_open") val mpEditOpen: Boolean? = null,
    val codes: List<MarkingMpCodeDto> = emptyList(),
    @SerialName("support_text") val supportText: String? = null,
) {
    /** Снимок mp_* внутри того же ответа, либо null если блока нет. */
    val mp: MarkingMpDto?
        get() = mpStatus?.let {
            // Built only when mpStatus is present, so a response carrying codes or mpReason
            // without mpStatus yields null and those fields are not reachable through mp. Each
            // read of mp constructs a new object, so hold one reference when reading it
            // repeatedly.
            MarkingMpDto(
                it,
                mpReason,
                mpEditOpen,
                codes,
                supportText,
            )
        }
}
