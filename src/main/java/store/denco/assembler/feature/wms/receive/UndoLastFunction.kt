/*
 * Wraps a view model as a one-argument callable that undoes the last action, forwarding its string
 * argument to undoLast.
 */
package store.denco.assembler.feature.wms.receive

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/** Отменить последнее действие. */
private class UndoLastFunction(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, ReceiveWorkViewModel::class.java, "undoLast", "undoLast(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    /**
     * The string passes through unchanged, and another receiver type fails the cast.
     */
    override fun invoke(p1: String) {
        (this.receiver as ReceiveWorkViewModel).undoLast(p1)
    }
}
