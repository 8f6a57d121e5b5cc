/*
 * Acts as a function whose every call passes its frame and nullable scan outcome unchanged to
 * vm.set.
 */
package store.denco.assembler.feature.wms

import store.denco.assembler.data.scan.ScanOutcome

private class ContainerMoveUndoPlacedRef(private val vm: ContainerMoveViewModel) : (ContainerMoveViewModel.Frame, ScanOutcome?) -> Unit {
    override fun invoke(frame: ContainerMoveViewModel.Frame, outcome: ScanOutcome?) = vm.set(frame, outcome)
}
