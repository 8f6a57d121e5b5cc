/*
 * Applies key to the row at an index; out-of-range indices throw.
 */
package store.denco.assembler.feature.wms.inventory

class CountScreenItems2(
    private val key: (Any?) -> Any,
    private val items: List<InvRow>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
