package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.StocktakeScanRequest

/** Скан в инвентаризации, отложенный в очередь отправки. */
@Serializable
@SerialName("stocktake_scan")
data class StocktakeScanOp(
    val stocktakeId: String,
    val request: StocktakeScanRequest,
) : OutboxOp
