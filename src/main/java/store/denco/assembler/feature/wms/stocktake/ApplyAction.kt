/*
 * Callback that casts its receiver to WmsStocktakeViewModel and calls apply.
 */
package store.denco.assembler.feature.wms.stocktake


internal class ApplyAction(private val receiver: Any) : () -> Unit {
    override fun invoke() = (receiver as WmsStocktakeViewModel).apply()
}
