/*
 * Wraps viewModel.selectReceipt as a one-argument function that passes the chosen receipt on.
 */
package store.denco.assembler.feature.wms.receive

import store.denco.assembler.data.wms.ReceiptBriefOut

private class ReceiveEntrySelectReceipt(
  private val viewModel: ReceiveEntryViewModel,
) : Function1<ReceiptBriefOut, Unit> {
  override fun invoke(receipt: ReceiptBriefOut) = viewModel.selectReceipt(receipt)
}
