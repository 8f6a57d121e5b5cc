/*
 * Wraps a LoginViewModel as a no-argument callable whose every invocation calls onPinCancel on the
 * bound view model.
 */
package store.denco.assembler.feature.login

import kotlin.jvm.internal.FunctionReferenceImpl

private class PinCancelAltReference(receiver: LoginViewModel) : FunctionReferenceImpl(0, receiver, LoginViewModel::class.java, "onPinCancel", "onPinCancel()V", 0), () -> Any? {
    override fun invoke() {
        (boundReceiver as LoginViewModel).onPinCancel()
    }
}
