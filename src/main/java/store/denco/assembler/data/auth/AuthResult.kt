/*
 * Models a login outcome as a plain success or an error carrying a reason and optional details.
 */
package store.denco.assembler.data.auth

/**
 * Wynik logowania — sukces albo konkretny błąd.
 */
sealed interface AuthResult {
    data object Success : AuthResult
    /**
     * Message, remaining attempts and retry delay default to null when not given.
     */
    data class Error(
        val reason: AuthError,
        val message: String? = null,
        val attemptsLeft: Int? = null,
        val retryAfterSeconds: Int? = null,
    ) : AuthResult
}
