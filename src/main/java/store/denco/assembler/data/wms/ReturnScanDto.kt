package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire response of a return scan: the kind of match, the matched receipt if any,
 * and the candidates the worker can choose from.
 */
@Serializable
data class ReturnScanDto(
    /** Kind of scan result; "unidentified" when absent. */
    val kind: String = "unidentified",
    /** The matched receipt, if any. */
    val receipt: ReturnCardDto? = null,
    /** Selectable candidates. */
    val candidates: List<ReturnCandidateDto> = emptyList(),
    /** The order id, if any. */
    @SerialName("order_id") val orderId: String? = null,
)
