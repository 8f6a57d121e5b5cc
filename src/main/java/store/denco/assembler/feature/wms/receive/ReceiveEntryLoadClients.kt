/*
 * Wraps viewModel.loadClients as a no-argument function for callers.
 */
package store.denco.assembler.feature.wms.receive

private class ReceiveEntryLoadClients(
  private val viewModel: ReceiveEntryViewModel,
) : Function0<Unit> {
  override fun invoke() = viewModel.loadClients()
}
