package store.denco.assembler.feature.picking

/** Turns an (index, item) key lambda into the index-based key a lazy list asks for. */
internal class IndexedItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Passes the item as well, so the key can use position and value.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
