/*
 * Turns a view model into a one-argument callable that forwards every scanned code string to
 * onScan.
 */
package store.denco.assembler.feature.wms.receive

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/** Передаёт отсканированный код в [ReceiveWorkViewModel.onScan]. */
private class OnScanFunction2(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, ReceiveWorkViewModel::class.java, "onScan", "onScan(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    /**
     * The code reaches onScan unchanged, and a receiver of another type fails the cast.
     */
    override fun invoke(p1: String) {
        (this.receiver as ReceiveWorkViewModel).onScan(p1)
    }
}
