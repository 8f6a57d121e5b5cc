/*
 * Callback that casts its receiver to WmsStocktakeViewModel and calls leaveCell.
 */
package store.denco.assembler.feature.wms.stocktake


internal class LeaveCellAction(private val receiver: Any) : () -> Unit {
    override fun invoke() = (receiver as WmsStocktakeViewModel).leaveCell()
}
