package store.denco.assembler.feature.wms.receive

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/** Снять последний короб. */
private class UndoLastBoxFunction(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, ReceiveBoxModeKt::class.java, "undoLastBox", "undoLastBox(Lstore/denco/assembler/feature/wms/receive/ReceiveWorkViewModel;)V", 1),
    Function0<Unit> {
    override fun invoke() {
        undoLastBox(this.receiver as ReceiveWorkViewModel)
    }
}
