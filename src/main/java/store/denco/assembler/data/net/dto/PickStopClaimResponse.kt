package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 撿貨格 claim 回應 `{claimed_by, released}`，對應 [PickStopClaimRequest]。
 *
 * 兩欄缺省皆為 `0`。
 */
@Serializable
data class PickStopClaimResponse(
    @SerialName("claimed_by") val claimedBy: Int = 0,
    val released: Int = 0,
)
