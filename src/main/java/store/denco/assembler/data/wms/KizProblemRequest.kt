package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Сообщить о проблеме маркировки по строке; `kind` по умолчанию `"codes"`.
 */
@Serializable
data class KizProblemRequest(
    @SerialName("line_id") val lineId: String,
    val kind: String = "codes",
)
