package store.denco.assembler.feature.assembly

/** Результат скана кода на выбранном товаре. */
sealed interface ScanOutcome {
    /**
     * orderProductId identifies the order line the scanned code was accepted for.
     */
    data class Accepted(val orderProductId: Int) : ScanOutcome
    data class Excess(val name: String?, val qty: Int) : ScanOutcome
    data class WrongItem(val neededName: String?) : ScanOutcome
}
