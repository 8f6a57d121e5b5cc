/*
 * Passes the selected id, or null, straight to viewModel.setFilter.
 */
package store.denco.assembler.feature.scanhome

private class SetFilterCallback(
    private val viewModel: ScanHomeViewModel
) : (Int?) -> Unit {
    override fun invoke(id: Int?) {
        viewModel.setFilter(id)
    }
}
