package store.denco.assembler.feature.wms.receive

/** Default content type for the pallet pick sheet: always null. */
object PalletPickNullItemKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item gets the same null value.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
