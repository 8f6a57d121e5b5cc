package store.denco.assembler.data.assembly

import store.denco.assembler.data.net.dto.AssemblyDto

/**
 * Sealed result type for all assembly mutations and reads.
 * Use exhaustive when() in call sites to ensure all error cases are handled.
 */
sealed interface AssemblyResult {
    /**
     * Successful operation. [AssemblyDto] contains the updated assembly state.
     */
    data class Success(val assembly: AssemblyDto) : AssemblyResult

    /**
     * Ownership violation: operator cannot access this assembly.
     */
    data class Ownership(val message: String) : AssemblyResult

    /**
     * Guard failure, with an optional [ownerLogin].
     */
    data class Guard(val message: String, val ownerLogin: String? = null) : AssemblyResult

    /**
     * Not found: assembly does not exist in WMS.
     */
    data class NotFound(val message: String) : AssemblyResult

    /**
     * State error: assembly exists but is in an unsuitable state for this operation.
     */
    data class StateError(val message: String) : AssemblyResult

    /**
     * Generic error.
     */
    data class Error(val message: String) : AssemblyResult
}
