package store.denco.assembler.feature.picking.place

/** Once-per-process hints of the place flow. */
object PlaceSessionHints {
    /** Whether the offline hint has already been claimed. */
    @Volatile
    private var offlineShown = false

    /** Returns true exactly once until [reset]. */
    fun claimOffline(): Boolean {
        // Read before setting the flag, so only the first call since reset returns true.
        val first = !offlineShown
        offlineShown = true
        return first
    }

    /**
     * The next claimOffline call returns true again.
     */
    fun reset() {
        offlineShown = false
    }
}
