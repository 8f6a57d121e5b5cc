package store.denco.assembler.feature.wms.receive

import store.denco.assembler.data.wms.ReceiptBoxOut

/** A tap on a not-yet-accepted box row in the finder sheet only closes the sheet. */
internal class FinderSheetBoxAction(
    private val close: () -> Unit,
    private val viewModel: ReceiveWorkViewModel,
    private val box: ReceiptBoxOut,
) : () -> Unit {
    override fun invoke() {
        close()
    }
}
