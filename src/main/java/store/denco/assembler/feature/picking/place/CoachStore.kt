package store.denco.assembler.feature.picking.place

/**
 * Device-local persistence of the shown/pending coach keys per user.
 */
interface CoachStore {
    fun shown(user: String): Set<String>
    fun pending(user: String): Set<String>
    /**
     * Shown and pending are always saved together in one call per user.
     */
    fun save(user: String, shown: Set<String>, pending: Set<String>)
}
