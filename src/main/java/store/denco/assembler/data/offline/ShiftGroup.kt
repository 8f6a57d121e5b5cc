/*
 * Holds a run of consecutive stock operations sharing one name, as built by groupedByName.
 */
package store.denco.assembler.data.offline

data class ShiftGroup(
    val name: String?,
    val items: List<StockOperation>,
)
