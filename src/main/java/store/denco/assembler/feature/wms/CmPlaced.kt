package store.denco.assembler.feature.wms

/** What was just placed, together with where it came from. */
data class CmPlaced(
    val unit: CmUnit,
    /** Code of the source, if any. */
    val fromCode: String?,
    /** Whether the unit came from receiving. */
    val fromReceiving: Boolean,
    val operationId: String?,
)
