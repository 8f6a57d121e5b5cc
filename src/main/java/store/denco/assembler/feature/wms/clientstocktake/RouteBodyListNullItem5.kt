/*
 * Returns null for every item, ignoring the argument it receives.
 */
package store.denco.assembler.feature.wms.clientstocktake

object RouteBodyListNullItem5 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
