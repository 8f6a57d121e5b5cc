package store.denco.assembler.feature.wms.remove

// Default item key: no key for any element
private object PlacementItemKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument entirely, so every item yields the same null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
