package store.denco.assembler.feature.picking

/** Reports a problem for the walk row at [index]. */
internal class OnProblemAction(
    private val onProblem: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        // Passes the index fixed at creation, not whichever row is current.
        onProblem(index)
    }
}
