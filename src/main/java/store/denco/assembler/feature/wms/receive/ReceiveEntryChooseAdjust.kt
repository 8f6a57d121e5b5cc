/*
 * Wraps viewModel.chooseAdjust as a two-argument function that passes client and note on
 * unchanged.
 */
package store.denco.assembler.feature.wms.receive

import store.denco.assembler.data.wms.ClientOut

private class ReceiveEntryChooseAdjust(
  private val viewModel: ReceiveEntryViewModel,
) : Function2<ClientOut, String?, Unit> {
  override fun invoke(client: ClientOut, note: String?) =
    viewModel.chooseAdjust(client, note)
}
