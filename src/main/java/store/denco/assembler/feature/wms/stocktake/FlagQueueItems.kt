/*
 * Returns a null key for every item, whatever the item is.
 */
package store.denco.assembler.feature.wms.stocktake

private object FlagQueueItems : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
