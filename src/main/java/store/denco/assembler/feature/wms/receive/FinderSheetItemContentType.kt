package store.denco.assembler.feature.wms.receive

/** Content type for the finder sheet's box list. */
class FinderSheetItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Content type comes from the item at index; index must be within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
