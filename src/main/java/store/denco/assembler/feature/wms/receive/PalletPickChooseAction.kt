package store.denco.assembler.feature.wms.receive

import store.denco.assembler.data.wms.ReceiptBoxOut

/** Chooses pallet [p] through the view model when a pallet pick row is tapped. */
internal class PalletPickChooseAction(
    private val viewModel: ReceiveWorkViewModel,
    private val p: ReceiptBoxOut,
) : () -> Unit {
    override fun invoke() {
        // Delegates to choosePallet with the pallet captured at construction.
        viewModel.choosePallet(p)
    }
}
