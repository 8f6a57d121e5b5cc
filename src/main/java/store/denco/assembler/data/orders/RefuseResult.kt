package store.denco.assembler.data.orders

/**
 * Outcome of refusing an order line; Error always carries text for the operator.
 */
sealed interface RefuseResult {
    data object Success : RefuseResult
    data class Error(val message: String) : RefuseResult
}
