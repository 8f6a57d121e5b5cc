/*
 * Wraps viewModel.tapClient as a one-argument function that passes the tapped client on.
 */
package store.denco.assembler.feature.wms.receive

import store.denco.assembler.data.wms.ClientOut

private class ReceiveEntryTapClient(
  private val viewModel: ReceiveEntryViewModel,
) : Function1<ClientOut, Unit> {
  override fun invoke(client: ClientOut) = viewModel.tapClient(client)
}
