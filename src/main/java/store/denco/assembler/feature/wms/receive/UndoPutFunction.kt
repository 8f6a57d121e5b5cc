package store.denco.assembler.feature.wms.receive

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/** Отменить раскладку товара. */
private class UndoPutFunction(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, ReceivePutModeKt::class.java, "undoPut", "undoPut(Lstore/denco/assembler/feature/wms/receive/ReceiveWorkViewModel;)V", 1),
    Function0<Unit> {
    override fun invoke() {
        undoPut(this.receiver as ReceiveWorkViewModel)
    }
}
