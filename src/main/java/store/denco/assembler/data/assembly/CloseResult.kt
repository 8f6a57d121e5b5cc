package store.denco.assembler.data.assembly

/**
 * Outcome of closing: Success may carry a reward, and Error carries only text.
 */
sealed interface CloseResult {
    /**
     * Closed. [reward] — the earned amount, or null when none was given.
     */
    data class Success(
        val reward: Double?,
    ) : CloseResult
    data class Error(val message: String) : CloseResult
}
