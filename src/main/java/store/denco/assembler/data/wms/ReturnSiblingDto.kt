package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Позиция-сиблинг возврата.
 */
@Serializable
data class ReturnSiblingDto(
    val id: String = "",
    @SerialName("sku_code") val skuCode: String = "",
    val name: String? = null,
    val photo: String? = null,
    val qty: Int = 1,
    /** Статус сиблинга; по умолчанию 'identified'. */
    val status: String = "identified",
)
