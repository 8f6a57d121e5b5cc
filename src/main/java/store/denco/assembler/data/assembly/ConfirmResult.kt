/*
 * Confirm outcome: success with an optional message, or an error that may mark a failed ship.
 */
package store.denco.assembler.data.assembly

sealed interface ConfirmResult {
    data class Success(val message: String?) : ConfirmResult
    data class Error(val message: String, val shipFailed: Boolean = false) : ConfirmResult
}
