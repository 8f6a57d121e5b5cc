/*
 * Applies contentType to the row at an index; the result may be null.
 */
package store.denco.assembler.feature.wms.inventory

class CountScreenItems3(
    private val contentType: (Any?) -> Any?,
    private val items: List<InvRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
