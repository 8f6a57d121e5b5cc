package store.denco.assembler.feature.scanhome

/** Default content type: every item gets null. */
private class NullContentType : (Any?) -> Any? {
    /**
     * Returning null for every item gives all items one shared content type.
     */
    override fun invoke(ignored: Any?): Any? = null
}
