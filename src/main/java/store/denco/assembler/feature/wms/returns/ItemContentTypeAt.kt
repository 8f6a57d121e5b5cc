/*
 * Maps a list index to the content type of the item there.
 */
package store.denco.assembler.feature.wms.returns

private class ItemContentTypeAt(val contentType: (Any?) -> Any?, val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
