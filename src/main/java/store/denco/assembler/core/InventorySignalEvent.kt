/*
 * Immutable record of one scan signal, consumed by reduceSignal.
 */
package store.denco.assembler.core

data class InventorySignalEvent(
    val source: SignalSource,
    val already: Boolean,
    val huntId: String,
    val code: String? = null,
    val name: String? = null,
)
