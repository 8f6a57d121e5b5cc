/*
 * Forwards the given filter id, which may be null, to viewModel.setFilter.
 */
package store.denco.assembler.feature.scanhome

private class SetFilterCallbackB(
    private val viewModel: ScanHomeViewModel
) : (Int?) -> Unit {
    override fun invoke(id: Int?) {
        viewModel.setFilter(id)
    }
}
