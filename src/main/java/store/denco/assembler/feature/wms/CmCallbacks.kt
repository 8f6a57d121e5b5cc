/*
 * Bundles every user action of the container move screen as a function value, each defaulting to a
 * no-op so that any handler left out simply does nothing. The secondary constructor binds all of
 * them to one ContainerMoveViewModel, so the screen only calls these functions and never touches
 * the view model directly.
 */
package store.denco.assembler.feature.wms

/**
 * 컨테이너 이동 일체를 화면에 넘기는 콜백 묶음.
 */
class CmCallbacks(
    val onScan: (String) -> Unit = {},
    val onBack: () -> Unit = {},
    val openCode: (String) -> Unit = {},
    val openAddress: (address: String, full: String, loose: Boolean) -> Unit = { _, _, _ -> },
    val move: (CmUnit) -> Unit = {},
    val placeHere: (CmAddress) -> Unit = {},
    val addBoxes: (CmUnit) -> Unit = {},
    val unpack: (CmUnit) -> Unit = {},
    val undo: (ContainerMoveViewModel.Frame.Done) -> Unit = {},
    val undoPlaced: (CmPlaced) -> Unit = {},
    val retry: () -> Unit = {},
    val finishSerial: () -> Unit = {},
    val split: (String) -> Unit = {},
    val splitStep: (SplitLine, Int) -> Unit = { _, _ -> },
    val splitAll: () -> Unit = {},
    val splitUndo: (SplitRecord) -> Unit = {},
    val splitConsume: () -> Unit = {},
    val splitExit: () -> Unit = {},
    val history: (CmUnit) -> Unit = {},
    val closeHistory: () -> Unit = {},
) {
    // onBack calls onClose only when vm.back() returns false, meaning the view model had no step
    // to go back to. Each split handler hands vm.split a block that applies a move, move-all, undo
    // or consume step to the value passed in as it.
    constructor(vm: ContainerMoveViewModel, onClose: () -> Unit) : this(
        onScan = vm::onScan,
        onBack = { if (!vm.back()) onClose() },
        openCode = vm::openCode,
        openAddress = vm::openAddress,
        move = vm::startMove,
        placeHere = vm::startPlaceHere,
        addBoxes = vm::startAddBoxes,
        unpack = vm::unpackBox,
        undo = vm::undo,
        undoPlaced = vm::undoPlaced,
        retry = vm::retry,
        finishSerial = vm::finishSerial,
        split = vm::startSplit,
        splitStep = { line, q -> vm.split { move(it, line, q) } },
        splitAll = { vm.split { moveAll(it) } },
        splitUndo = { r -> vm.split { undo(it, r) } },
        splitConsume = { vm.split { consume(it) } },
        splitExit = vm::splitExit,
        history = vm::history,
        closeHistory = vm::closeHistory,
    )
}
