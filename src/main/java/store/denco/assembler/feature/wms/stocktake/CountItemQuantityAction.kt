/*
 * Forwards each quantity given to this (Int) -> Unit callback to onQuantity.
 */
package store.denco.assembler.feature.wms.stocktake

private class CountItemQuantityAction(
    private val viewModel: WmsStocktakeViewModel,
) : (Int) -> Unit {

    override fun invoke(quantity: Int) {
        viewModel.onQuantity(quantity)
    }

}
