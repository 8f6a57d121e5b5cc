/*
 * Keeps receive-flow state in mutable maps on one injected singleton instance.
 */
package store.denco.assembler.feature.wms.receive

import javax.inject.Inject
import javax.inject.Singleton

/** In-memory session state. */
@Singleton
class ReceiveSession @Inject constructor() {
    val unidentified = mutableMapOf<String, Int>()

    val adjustReasons = mutableMapOf<String, AdjustChoice>()

    /** Correction choice per client. */
    val clientAdjust = mutableMapOf<Int, AdjustChoice>()

    /** MRU clients, oldest first. */
    val clients = mutableMapOf<Int, ClientRef>()

    val owners = mutableMapOf<String, ClientRef>()

    val titles = mutableMapOf<String, ReceiptTitle>()

    val today = mutableMapOf<ReceiveMode, Int>()

    val continueIn = mutableMapOf<String, ContinueRef>()

    fun rememberClient(client: ClientRef) {
        // Removing first moves a known client to the end of the insertion-ordered map.
        clients.remove(client.companyId)
        clients[client.companyId] = client
    }

    /**
     * Newest first, since it reverses insertion order: with ids A, B, C, D and limit 3 it gives D,
     * C, B.
     */
    fun recent(limit: Int = 3): List<Int> = clients.keys.reversed().take(limit)

    /**
     * Only drops the correction choice, so the client stays in the recent list.
     */
    fun closeClient(companyId: Int) {
        clientAdjust.remove(companyId)
    }
}
