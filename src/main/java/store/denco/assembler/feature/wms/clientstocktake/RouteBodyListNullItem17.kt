/*
 * Always yields null, whatever item is passed in.
 */
package store.denco.assembler.feature.wms.clientstocktake

object RouteBodyListNullItem17 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
