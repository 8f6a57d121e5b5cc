/*
 * Item key function that returns null for every item.
 */
package store.denco.assembler.feature.picking

internal object NoItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
