/*
 * Holds the state for one order line: its candidate places, load and action failures, crossed-out
 * place ids with an undo, and further UI flags. The selected and allGone properties are derived
 * from places, crossed and selectedId.
 */
package store.denco.assembler.feature.rozysk

data class RzPositionState(
    val orderId: String,
    val line: RozyskPosition,
    val places: RozyskPlaces? = null,
    val loading: Boolean = true,
    val failure: RozyskFailure? = null,
    val crossed: Set<String> = emptySet(),
    val undo: RzUndo? = null,
    val nowhereAsk: Boolean = false,
    val escalating: Boolean = false,
    val actionFailure: RozyskFailure? = null,
    val canRetry: Boolean = false,
    val foldOpen: Boolean = false,
    val selectedId: String? = null
) {
    /** выбранное место: явно выбранное, если оно не в crossed, иначе
     *  ПЕРВОЕ место не из crossed. */
    val selected: RozyskPlace?
        get() {
            // Unloaded places give no selection.
            val all = places?.places ?: return null
            // Example: places A, B, C, selectedId B, crossed {B}: the first search fails, the
            // fallback returns A.
            return all.firstOrNull { it.locationId == selectedId && it.locationId !in crossed }
                ?: all.firstOrNull { it.locationId !in crossed }
        }

    /**
     * True only when places are non-empty and all are crossed; null or empty places give false.
     */
    val allGone: Boolean get() = places?.let { it.places.isNotEmpty() && selected == null } == true
}
