/*
 * Returns the content type of the put row at a given list position.
 */
package store.denco.assembler.feature.wms.receive

class PutListContentType(
    private val contentType: (PutRow) -> Any?,
    private val items: List<PutRow>,
) : (Int) -> Any? {
    override fun invoke(position: Int): Any? = contentType(items[position])
}
