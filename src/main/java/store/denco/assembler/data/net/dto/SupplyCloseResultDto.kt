package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

/**
 * Результат закрытия поставки для одного маркетплейса/базы. Отсутствующие
 * в ответе поля становятся пустыми строками.
 */
@Serializable
data class SupplyCloseResultDto(
    val marketplace: String = "",
    val base: String = "",
    val status: String = "",
    val detail: String = "",
)
