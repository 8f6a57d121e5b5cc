/*
 * Wraps viewModel.loadDetail as a no-argument function for callers.
 */
package store.denco.assembler.feature.wms.receive

private class ReceiveEntryLoadDetail(
  private val viewModel: ReceiveEntryViewModel,
) : Function0<Unit> {
  override fun invoke() = viewModel.loadDetail()
}
