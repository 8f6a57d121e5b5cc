/*
 * Wraps a LoginViewModel as a one-argument callable that forwards each password text edit to its
 * onPasswordChange.
 */
package store.denco.assembler.feature.login

import kotlin.jvm.internal.FunctionReferenceImpl

private class PasswordChangeReference(receiver: LoginViewModel) : FunctionReferenceImpl(1, receiver, LoginViewModel::class.java, "onPasswordChange", "onPasswordChange(Ljava/lang/String;)V", 0), (String) -> Any? {
    override fun invoke(text: String) {
        (boundReceiver as LoginViewModel).onPasswordChange(text)
    }
}
