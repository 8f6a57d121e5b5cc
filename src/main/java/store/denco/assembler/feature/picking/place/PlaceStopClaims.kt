package store.denco.assembler.feature.picking.place

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult

/**
 * Lazy per-stop pick-claims: an operator claims an (sku, owner, cell, hu)
 * stop when they interact with one of its items. Claims are released one by
 * one via [releaseStop] or all together via [releaseAllStops].
 */
class PlaceStopClaims(
    private val repository: WmsRepository,
    private val scope: CoroutineScope,
    private val here: PlaceHere? = null,
    private val warn: (title: String, detail: String, itemId: String) -> Unit,
    private val context: Context,
) {
    /** itemId → stop key, claimed lazily on interaction. */
    private val claims = mutableMapOf<String, StopKey>()

    /**
     * Releases run on their own scope, so cancelling [scope] does not cancel a release already
     * launched.
     */
    private val closingScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Does nothing when no current place is known, so nothing is claimed before a location is set.
     */
    fun claimStop(row: PlaceRow) {
        val hereLoc = here ?: return
        val itemId = row.itemId
        // Rows with no stop key at this location and handling unit are never claimed.
        val key = stopKeyOf(row, hereLoc.locationId, hereLoc.handlingUnitId) ?: return
        claimStop(itemId, key)
    }

    fun claimStop(id: String, key: StopKey) {
        // An already-claimed item needs no re-claim.
        if (claims.put(id, key) != null) return
        scope.launch {
            when (
                repository.claimPickStop(
                    key.skuId, key.ownerTenantId, key.locationId, key.handlingUnitId,
                )
            ) {
                is WmsResult.Conflict -> {
                    // Forget the claim on conflict so a later interaction with this item tries to
                    // claim again.
                    claims.remove(id)
                    warn(
                        context.getString(R.string.pick_flow_colleague_taking),
                        context.getString(R.string.pick_place_stop_taken_by_other_detail),
                        id,
                    )
                }
                else -> Unit
            }
        }
    }

    fun releaseStop(itemId: String) {
        val key = claims.remove(itemId) ?: return
        closingScope.launch {
            repository.releasePickStop(
                key.skuId, key.ownerTenantId, key.locationId, key.handlingUnitId,
            )
        }
    }

    fun releaseAllStops() {
        // Copy the keys first, because releaseStop removes entries from the map being iterated.
        claims.keys.toList().forEach { releaseStop(it) }
    }

    /** Swap the held lease to [key] (or drop it when null). */
    fun hold(id: String, key: StopKey?) {
        // Only the key is compared: if the sole held claim already has this key, nothing is
        // released or re-claimed.
        if (claims.size != 1 || claims.values.first() != key) {
            releaseAllStops()
            if (key != null) claimStop(id, key)
        }
    }
}
