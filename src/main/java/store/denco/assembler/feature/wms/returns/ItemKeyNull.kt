/*
 * Key function that ignores the item and always returns null.
 */
package store.denco.assembler.feature.wms.returns

private object ItemKeyNull : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
