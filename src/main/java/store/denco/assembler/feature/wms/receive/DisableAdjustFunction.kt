/*
 * Wraps a view model as a no-argument callable that turns adjust mode off by calling disableAdjust
 * on it.
 */
package store.denco.assembler.feature.wms.receive

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/** Выключить режим корректировки. */
private class DisableAdjustFunction(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, ReceiveWorkViewModel::class.java, "disableAdjust", "disableAdjust()V", 0),
    Function0<Any?> {
    /**
     * A bound receiver that is not a ReceiveWorkViewModel fails the cast here.
     */
    override fun invoke() {
        (this.receiver as ReceiveWorkViewModel).disableAdjust()
    }
}
