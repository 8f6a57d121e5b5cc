/*
 * Wraps viewModel.handleScan as a one-argument function that takes the scanned code.
 */
package store.denco.assembler.feature.wms.receive

private class ReceiveEntryHandleScan(
  private val viewModel: ReceiveEntryViewModel,
) : Function1<String, Unit> {
  override fun invoke(code: String) = viewModel.handleScan(code)
}
