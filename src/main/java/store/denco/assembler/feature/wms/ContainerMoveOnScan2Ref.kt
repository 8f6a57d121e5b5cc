/*
 * Acts as a function whose every call hands its frame and nullable scan outcome to vm.set.
 */
package store.denco.assembler.feature.wms

import store.denco.assembler.data.scan.ScanOutcome

private class ContainerMoveOnScan2Ref(private val vm: ContainerMoveViewModel) : (ContainerMoveViewModel.Frame, ScanOutcome?) -> Unit {
    override fun invoke(frame: ContainerMoveViewModel.Frame, outcome: ScanOutcome?) = vm.set(frame, outcome)
}
