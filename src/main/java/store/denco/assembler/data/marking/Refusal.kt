/*
 * Holds a refusal's code, operator message, Tone severity and hint text.
 */
package store.denco.assembler.data.marking

data class Refusal(
    val code: String?,
    val message: String,
    val tone: Tone,
    val hint: String,
)
