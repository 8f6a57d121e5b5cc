package store.denco.assembler.feature.picking

internal class IndexedNoContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range index, though the value is discarded.
        items[index]
        // every row shares the same (null) content type
        return null
    }
}
