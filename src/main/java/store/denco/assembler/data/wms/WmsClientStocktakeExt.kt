package store.denco.assembler.data.wms

/** Submits a stocktake scan for [stocktakeId]. */
suspend fun WmsRepository.stocktakeScan(stocktakeId: String, request: StocktakeScanRequest): WmsResult =
    call({ wmsApi.stocktakeScan(stocktakeId, request) }) { WmsResult.StocktakeScanned(it) }

/** Closes a cell of the stocktake [stocktakeId]. */
suspend fun WmsRepository.stocktakeCloseCell(
    stocktakeId: String,
    request: StocktakeCloseRequest,
): WmsResult = call({ wmsApi.stocktakeCloseCell(stocktakeId, request) }) { WmsResult.StocktakeCellClosed(it) }
