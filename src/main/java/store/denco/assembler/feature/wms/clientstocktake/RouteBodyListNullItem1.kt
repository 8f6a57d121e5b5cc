/*
 * Returns null for any input; the item value is never read.
 */
package store.denco.assembler.feature.wms.clientstocktake

// Default contentType: every item gets null.
object RouteBodyListNullItem1 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
