/*
 * Maps a list index to the key computed for the item there.
 */
package store.denco.assembler.feature.wms.returns

private class ItemKeyAt(val key: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
