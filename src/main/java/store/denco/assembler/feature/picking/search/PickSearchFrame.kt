package store.denco.assembler.feature.picking.search

/**
 * A notice, a move and an answer bundled together.
 */
internal data class PickSearchFrame(
    val notice: String?,
    val move: String?,
    val answer: PickSearchAnswer?,
)
