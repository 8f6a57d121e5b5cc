/*
 * Function object that ignores its argument and always returns null.
 */
package store.denco.assembler.feature.wms.inventory

object CountScreenItems1 : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
