package store.denco.assembler.feature.assembly

import kotlinx.coroutines.flow.FlowCollector

/** Передаёт отсканированный код маркировки в модель для позиции [target]. */
internal class CrptScanCollector(
    private val viewModel: AssemblyViewModel,
    private val target: Int,
) : FlowCollector<String> {
    /**
     * Every code is tagged with the same target, so one collector serves one position.
     */
    override suspend fun emit(value: String) {
        viewModel.onCrptScanned(target, value)
    }
}
