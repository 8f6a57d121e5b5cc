package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Точка на маршруте выдачи. */
@Serializable
data class DriverPointDto(
    @SerialName("request_id") val requestId: String = "",
    val point: String = "",
    val marketplace: String? = null,
    val units: Int = 0,
    val status: String = "",
    @SerialName("giveout_code") val giveoutCode: String? = null,
    @SerialName("qr_link") val qrLink: String? = null,
    @SerialName("needs_poa") val needsPoa: Boolean = false,
)
