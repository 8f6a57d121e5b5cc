/*
 * Key function that ignores its argument and always yields null.
 */
package store.denco.assembler.feature.picking.place

private object PlaceCartViewNoKey : (Any) -> Any? {
    override fun invoke(p1: Any): Any? = null
}
