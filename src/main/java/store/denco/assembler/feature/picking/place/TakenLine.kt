/*
 * Holds the taken and needed counts for one item.
 */
package store.denco.assembler.feature.picking.place

/**
 * Свод взятого по наименованию.
 */
data class TakenLine(
    val itemId: String,
    val name: String,
    val size: String?,
    val took: Int,
    val need: Int,
    val queued: Boolean,
) {
    /**
     * For example, took 3 and need 5 gives true.
     */
    val short: Boolean get() = took < need
}
