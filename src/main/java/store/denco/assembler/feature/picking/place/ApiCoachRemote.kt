/*
 * Implements CoachRemote by forwarding each call to UiFlagsApi, so coach-seen keys come from the
 * server.
 */
package store.denco.assembler.feature.picking.place

import store.denco.assembler.data.net.api.UiFlagsApi
import store.denco.assembler.data.net.dto.UiFlagRequest

/**
 * Server-side coach-seen flags. Thin adapter over [UiFlagsApi].
 */
class ApiCoachRemote(private val api: UiFlagsApi) : CoachRemote {
    /**
     * toSet collapses any duplicate keys in the returned list.
     */
    override suspend fun shown(): Set<String> = api.shown().shown.toSet()
    override suspend fun mark(key: String) {
        api.mark(UiFlagRequest(key))
    }
}
