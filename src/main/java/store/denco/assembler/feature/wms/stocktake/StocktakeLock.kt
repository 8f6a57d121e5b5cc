package store.denco.assembler.feature.wms.stocktake

/** What a batch is locked to: [LOT] for lot scans, [MULTI_OWNER] for
 * an article shared by several owners. */
enum class StocktakeLock { LOT, MULTI_OWNER }
