package store.denco.assembler.feature.assembly

import store.denco.assembler.data.net.dto.AssemblyDto

/** Результат разбора активной сборки перед claim. */
sealed interface ClaimOutcome {
    /**
     * No active assembly, whether inactive or not found.
     */
    data object Claimable : ClaimOutcome

    /**
     * Active assembly already on the requested order.
     */
    data class Resume(val assembly: AssemblyDto) : ClaimOutcome

    /** Активная сборка на другом заказе. */
    data class Stranded(val assembly: AssemblyDto) : ClaimOutcome

    data class Failed(val message: String) : ClaimOutcome
}
