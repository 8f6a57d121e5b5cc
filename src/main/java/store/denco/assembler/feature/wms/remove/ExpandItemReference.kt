/*
 * Passes a nullable item id, null included, straight to viewModel.onExpandItem.
 */
package store.denco.assembler.feature.wms.remove

private class ExpandItemReference(private val viewModel: StockRemoveViewModel) : (String?) -> Unit {
    override fun invoke(itemId: String?) {
        viewModel.onExpandItem(itemId)
    }
}
