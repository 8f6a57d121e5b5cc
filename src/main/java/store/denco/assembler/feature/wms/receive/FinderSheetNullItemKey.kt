package store.denco.assembler.feature.wms.receive

/** Default content type for the finder sheet's nested list: always null. */
object FinderSheetNullItemKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item gets the same null value.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
