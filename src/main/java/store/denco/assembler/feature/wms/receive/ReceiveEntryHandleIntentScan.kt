/*
 * Wraps viewModel.handleIntentScan as a one-argument function that takes the scanned code.
 */
package store.denco.assembler.feature.wms.receive

private class ReceiveEntryHandleIntentScan(
  private val viewModel: ReceiveEntryViewModel,
) : Function1<String, Unit> {
  override fun invoke(code: String) = viewModel.handleIntentScan(code)
}
