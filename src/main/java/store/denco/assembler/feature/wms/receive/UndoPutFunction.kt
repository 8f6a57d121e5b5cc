/*
 * Wraps a view model as a no-argument callable that cancels the put-away of goods through undoPut.
 */
package store.denco.assembler.feature.wms.receive

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/** Отменить раскладку товара. */
private class UndoPutFunction(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, ReceiveWorkViewModel::class.java, "undoPut", "undoPut(Lstore/denco/assembler/feature/wms/receive/ReceiveWorkViewModel;)V", 1),
    Function0<Any?> {
    /**
     * Every call reaches the same bound view model, which must be a ReceiveWorkViewModel.
     */
    override fun invoke() {
        (this.receiver as ReceiveWorkViewModel).undoPut()
    }
}
