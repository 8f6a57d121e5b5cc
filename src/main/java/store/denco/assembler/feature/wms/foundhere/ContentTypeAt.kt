package store.denco.assembler.feature.wms.foundhere

/** Тип содержимого строки по её индексу в списке. */
internal class ContentTypeAt(
    private val contentType: (FhItem) -> Any?,
    private val items: List<FhItem>,
) : (Int) -> Any? {
    override operator fun invoke(p1: Int): Any? {
        // The index must fall within the list captured at construction, or this throws.
        return contentType(items[p1])
    }
}
