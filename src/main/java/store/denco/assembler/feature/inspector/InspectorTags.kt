/*
 * Gathers the fixed string tags for the inspector screens in one object, each a distinct
 * dot-separated key starting with the inspector prefix.
 */
package store.denco.assembler.feature.inspector

/** Test tags for the inspector screens. */
object InspectorTags {
    const val CARD = "inspector.card"
    const val DEMAND = "inspector.demand"
    const val COUNTS = "inspector.counts"
    const val OWNER = "inspector.owner"
    const val CANDIDATE = "inspector.candidate"
    const val RESERVE = "inspector.reserve"
    const val AVAILABLE = "inspector.available"
    const val CELLS = "inspector.cells"
    const val NAME = "inspector.name"
    const val DISCLOSURE = "inspector.disclosure"
    /**
     * These two add a further segment to the reserve key, so each stays distinct from RESERVE
     * itself.
     */
    const val RESERVE_HOLDERS = "inspector.reserve.holders"
    const val RESERVE_STALE = "inspector.reserve.stale"

    const val IDENTITY = "inspector.identity"
}
