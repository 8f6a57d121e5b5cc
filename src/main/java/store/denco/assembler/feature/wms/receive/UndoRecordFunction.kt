/*
 * Wraps a view model as a one-argument callable that cancels a recorded stock operation by passing
 * that operation to undoRecord on the receiver.
 */
package store.denco.assembler.feature.wms.receive

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

import store.denco.assembler.data.offline.StockOperation

/** Отменить запись складской операции. */
private class UndoRecordFunction(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, ReceiveWorkViewModel::class.java, "undoRecord", "undoRecord(Lstore/denco/assembler/feature/wms/receive/ReceiveWorkViewModel;Lstore/denco/assembler/data/offline/StockOperation;)V", 1),
    Function1<StockOperation, Any?> {
    /**
     * The StockOperation passes through unchanged, and a receiver that is not a
     * ReceiveWorkViewModel makes the cast throw ClassCastException.
     */
    override fun invoke(p1: StockOperation) {
        (this.receiver as ReceiveWorkViewModel).undoRecord(p1)
    }
}
