package store.denco.assembler.feature.wms.stocktake

/** Item key for the cell list: always null, so items use their default key. */
private object CellListTierItems : (Any) -> Any? {
    /**
     * With no key, items are identified by position, so an insert shifts the identity of every
     * later item.
     */
    override fun invoke(item: Any): Any? = null
}
