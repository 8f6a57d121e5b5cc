package store.denco.assembler.feature.picking

/** Забрать из этого места; возвращаемый ScanNotice отбрасывается. */
internal class TakeFromHereAction(private val viewModel: PickingViewModel) : (PickTakeHere) -> Unit {
    /**
     * Returns Unit, so the result of takeFromHere is dropped.
     */
    override fun invoke(take: PickTakeHere) {
        viewModel.takeFromHere(take)
    }
}
