/*
 * Returns key(items[i]), so an index outside items throws before key runs.
 */
package store.denco.assembler.feature.wms.returns

private class ItemKeyAt2(val key: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
