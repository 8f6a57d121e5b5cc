/*
 * Wraps viewModel.pickReason as a three-argument function that passes client, choice and note on
 * unchanged.
 */
package store.denco.assembler.feature.wms.receive

import store.denco.assembler.data.wms.ClientOut

private class ReceiveEntryPickReason(
  private val viewModel: ReceiveEntryViewModel,
) : Function3<ClientOut, AdjustChoice, String?, Unit> {
  override fun invoke(client: ClientOut, choice: AdjustChoice, note: String?) =
    viewModel.pickReason(client, choice, note)
}
