/*
 * Pairs an optional title and detail, each with its own string argument list.
 */
package store.denco.assembler.feature.picking

data class PlaceCopy(
    val title: Int? = null,
    val args: List<String> = emptyList(),
    val detail: Int? = null,
    val detailArgs: List<String> = emptyList()
)
