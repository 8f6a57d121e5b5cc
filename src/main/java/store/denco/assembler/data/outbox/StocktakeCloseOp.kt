package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.StocktakeCloseRequest

/** Закрытие инвентаризации, отложенное в очередь отправки. */
@Serializable
@SerialName("stocktake_close")
data class StocktakeCloseOp(
    val stocktakeId: String,
    val request: StocktakeCloseRequest,
) : OutboxOp
