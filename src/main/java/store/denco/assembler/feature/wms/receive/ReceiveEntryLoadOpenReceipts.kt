/*
 * Wraps viewModel.loadOpenReceipts as a no-argument function for callers.
 */
package store.denco.assembler.feature.wms.receive

private class ReceiveEntryLoadOpenReceipts(
  private val viewModel: ReceiveEntryViewModel,
) : Function0<Unit> {
  override fun invoke() = viewModel.loadOpenReceipts()
}
