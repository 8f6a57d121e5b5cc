/*
 * Wraps a LoginViewModel as a no-argument callable; each invocation calls onPinBackspace on that
 * bound view model.
 */
package store.denco.assembler.feature.login

import kotlin.jvm.internal.FunctionReferenceImpl

private class PinBackspaceReference(receiver: LoginViewModel) : FunctionReferenceImpl(0, receiver, LoginViewModel::class.java, "onPinBackspace", "onPinBackspace()V", 0), () -> Any? {
    override fun invoke() {
        (boundReceiver as LoginViewModel).onPinBackspace()
    }
}
