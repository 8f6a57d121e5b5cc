package store.denco.assembler.feature.picking.place

/**
 * Coach keys shared across devices via the server.
 */
interface CoachRemote {
    /**
     * Returned as a set, so repeated keys count once.
     */
    suspend fun shown(): Set<String>
    suspend fun mark(key: String)
}
