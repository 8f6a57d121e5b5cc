/*
 * Looks up item i and returns contentType applied to it.
 */
package store.denco.assembler.feature.wms.returns

private class ItemContentTypeAt2(val contentType: (Any?) -> Any?, val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
