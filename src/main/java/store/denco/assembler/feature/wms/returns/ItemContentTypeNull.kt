/*
 * Content-type function that ignores its argument and always returns null.
 */
package store.denco.assembler.feature.wms.returns

private object ItemContentTypeNull : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
