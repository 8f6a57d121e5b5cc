/*
 * Looks up the put row at a position and returns its key.
 */
package store.denco.assembler.feature.wms.receive

class PutListKey(
    private val key: (PutRow) -> Any,
    private val items: List<PutRow>,
) : (Int) -> Any {
    override fun invoke(position: Int): Any = key(items[position])
}
