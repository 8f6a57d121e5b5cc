package store.denco.assembler.feature.wms.foundhere

/** Ключ строки по её индексу в списке. */
internal class KeyAt(
    private val key: (FhItem) -> Any?,
    private val items: List<FhItem>,
) : (Int) -> Any? {
    override operator fun invoke(p1: Int): Any? {
        // The index must lie within items, or this throws IndexOutOfBoundsException.
        return key(items[p1])
    }
}
