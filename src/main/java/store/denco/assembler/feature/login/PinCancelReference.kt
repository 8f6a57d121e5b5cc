/*
 * Binds a LoginViewModel into a no-argument callable; invoking it calls onPinCancel on that same
 * view model.
 */
package store.denco.assembler.feature.login

import kotlin.jvm.internal.FunctionReferenceImpl

private class PinCancelReference(receiver: LoginViewModel) : FunctionReferenceImpl(0, receiver, LoginViewModel::class.java, "onPinCancel", "onPinCancel()V", 0), () -> Any? {
    override fun invoke() {
        (boundReceiver as LoginViewModel).onPinCancel()
    }
}
