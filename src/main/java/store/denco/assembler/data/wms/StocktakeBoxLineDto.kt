package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Строка короба в инвентаризации: `{"sku_id":"...","expected":N,"counted":P}`
 */
@Serializable
data class StocktakeBoxLineDto(
    @SerialName("sku_id") val skuId: String,
    val expected: Int = 0,
    val counted: Int = 0,
)
