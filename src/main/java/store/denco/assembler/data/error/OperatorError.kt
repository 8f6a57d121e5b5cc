package store.denco.assembler.data.error

/**
 * A domain error carrying TWO sentences:
 *  - [what] — what happened.
 *  - [next] — what the operator must do NEXT. Обязательное поле (US-5).
 * Plus an optional [action] label and an optional [code].
 */
data class OperatorError(
    val what: String,
    val next: String,
    val action: String? = null,
    val code: String? = null,
) {
    /**
     * Both checks also run on copy(), so no copy can hold a blank what or next.
     */
    init {
        require(what.isNotBlank()) { "OperatorError.what is blank" }
        // A blank next throws IllegalArgumentException, naming the what text.
        require(next.isNotBlank()) {
            "OperatorError.next is blank: US-5 requires telling the operator what to do (what='$what')"
        }
    }

    /** One-line form: [what] followed by [next]. */
    fun oneLine(): String = "$what $next"
}
