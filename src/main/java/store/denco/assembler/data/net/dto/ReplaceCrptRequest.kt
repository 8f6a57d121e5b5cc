package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

/**
 * Тело замены отклонённого КМ [oldCrpt] новым кодом [crpt] в заказе [orderId].
 */
@Serializable
data class ReplaceCrptRequest(
    val orderId: Int,
    val oldCrpt: String,
    val crpt: String,
)
