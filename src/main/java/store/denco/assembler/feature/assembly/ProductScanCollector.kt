/*
 * Forwards each scanned product code from a flow to AssemblyViewModel.onProductScanned, one call
 * per emitted value.
 */
package store.denco.assembler.feature.assembly

import kotlinx.coroutines.flow.FlowCollector

/** Передаёт отсканированный код товара в модель. */
internal class ProductScanCollector(
    private val viewModel: AssemblyViewModel,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        viewModel.onProductScanned(value)
    }
}
