/*
 * Outcome for one place code: sent items split into done and failed, with retry flag.
 */
package store.denco.assembler.feature.rozysk

data class RzPlaceDoneState(
    val code: String,
    val done: List<RzSent>,
    val failed: List<RzSent> = emptyList(),
    val failure: RozyskFailure? = null,
    val retrying: Boolean = false
)
