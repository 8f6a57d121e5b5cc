/*
 * Collects strings from a flow, passing each value and the stored login-success callback to the
 * view model's onQrScanned.
 */
package store.denco.assembler.feature.login

import kotlinx.coroutines.flow.FlowCollector

private class QrScanCollector<T>(
    private val viewModel: LoginViewModel,
    private val onLoginSuccess: (requiresPartPlacement: Boolean) -> Unit,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        viewModel.onQrScanned(value, onLoginSuccess)
    }
}
