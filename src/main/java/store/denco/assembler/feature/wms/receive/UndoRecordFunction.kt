package store.denco.assembler.feature.wms.receive

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

import store.denco.assembler.data.offline.StockOperation

/** Отменить запись складской операции. */
private class UndoRecordFunction(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, ReceiveWorkModesKt::class.java, "undoRecord", "undoRecord(Lstore/denco/assembler/feature/wms/receive/ReceiveWorkViewModel;Lstore/denco/assembler/data/offline/StockOperation;)V", 1),
    Function1<StockOperation, Unit> {
    override fun invoke(p1: StockOperation) {
        undoRecord(this.receiver as ReceiveWorkViewModel, p1)
    }
}
