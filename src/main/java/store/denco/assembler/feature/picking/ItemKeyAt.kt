/*
 * Looks up the item at an index and returns its key.
 */
package store.denco.assembler.feature.picking

internal class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = key(items[index])
}
