package store.denco.assembler.feature.picking.search

/**
 * Every field has a default, so PickSearchUiState() starts an empty session.
 */
data class PickSearchUiState(
    val placeCode: String? = null,
    val busy: Boolean = false,
    val answer: PickSearchAnswer? = null,
    val recent: List<PickSearchRecent> = emptyList(),
    // session tally
    val scanned: Int = 0,
    val taken: Int = 0,
    val relocated: Int = 0,
    val mismatches: Int = 0,
    // per-bucket history for the summary
    val took: List<PickSearchEntry> = emptyList(),
    val moved: List<PickSearchEntry> = emptyList(),
    val gaps: List<PickSearchEntry> = emptyList(),
    val finished: Boolean = false,
    // One-line result of the last scan.
    val notice: String? = null,
    // The place the notice is about; `placeCode` may have changed since the notice was set.
    val noticePlace: String? = null,
    // This op's named scan anchor, read by `placeNamed`.
    val anchor: PickPlaceAnchor? = null,
    val placeUnknown: Boolean = false,
    val notFoundCode: String? = null,
    val notFoundLineId: String? = null,
    val notFoundOrderId: String? = null,
    val chosenCell: PickSearchCell? = null,
    val error: String? = null,
    val stopPlaceCode: String? = null,
) {
    // True once the anchor carries the place or a cell has been chosen.
    val placeNamed: Boolean get() = (anchor != null && anchor!!.carries) || (chosenCell != null)

    /**
     * Only notFoundCode decides this mode; notFoundLineId and notFoundOrderId are not consulted.
     */
    val notFoundMode: Boolean get() = notFoundCode != null

    /**
     * Always false while notFoundCode is null; otherwise true when the answer is Taking or a
     * not-found line id is set.
     */
    val nowhereReachable: Boolean
        get() = notFoundMode && (answer is PickSearchAnswer.Taking || notFoundLineId != null)
}
