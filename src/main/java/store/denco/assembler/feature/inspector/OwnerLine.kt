/*
 * One owner's row: name, position count, quantity and reserved quantity.
 */
package store.denco.assembler.feature.inspector

data class OwnerLine(
    val name: String,
    val positions: Int,
    val qty: Int,
    val reserved: Int,
)
