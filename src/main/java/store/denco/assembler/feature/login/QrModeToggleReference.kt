/*
 * Binds a LoginViewModel into a no-argument callable; each invocation calls onQrModeToggle on the
 * bound view model.
 */
package store.denco.assembler.feature.login

import kotlin.jvm.internal.FunctionReferenceImpl

private class QrModeToggleReference(receiver: LoginViewModel) : FunctionReferenceImpl(0, receiver, LoginViewModel::class.java, "onQrModeToggle", "onQrModeToggle()V", 0), () -> Any? {
    override fun invoke() {
        (boundReceiver as LoginViewModel).onQrModeToggle()
    }
}
