package store.denco.assembler.feature.wms.receive

import store.denco.assembler.data.wms.ReceiptBoxOut

/** A tap on an accepted box row in the finder sheet opens that box's card. */
internal class FinderSheetMarkedBoxAction(
    private val viewModel: ReceiveWorkViewModel,
    private val box: ReceiptBoxOut,
) : () -> Unit {
    override fun invoke() {
        viewModel.openBoxSheet(BoxSheet.Box(box.boxCode))
    }
}
