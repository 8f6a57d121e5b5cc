/*
 * Constant null content type; the given item is never inspected.
 */
package store.denco.assembler.feature.wms.clientstocktake

object RouteBodyListNullItem13 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
