/*
 * Wraps each BoxesApi endpoint in a suspend function that routes the call through wmsCall together
 * with the application context and turns the decoded response into a matching WmsResult variant.
 * Callers therefore get a WmsResult from every method rather than the raw API response types.
 */
package store.denco.assembler.data.wms

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Hilt provides one shared instance, so every caller reaches the same api and context.
 */
@Singleton
class BoxesRepository @Inject constructor(
    private val api: BoxesApi,
    @ApplicationContext private val context: Context,
) {
    suspend fun incoming(): WmsResult = wmsCall(context, { api.incoming() }) {
        WmsResult.BoxesIncoming(it.items)
    }

    suspend fun cardSupplies(cardId: String): WmsResult =
        wmsCall(context, { api.cardSupplies(cardId) }) {
            WmsResult.BoxCardSuppliesLoaded(it.supplies)
        }

    suspend fun resolveQr(payload: String): WmsResult =
        wmsCall(context, { api.resolveQr(payload) }) {
            WmsResult.BoxQrResolved(it)
        }

    suspend fun snapshot(supplyId: String): WmsResult =
        wmsCall(context, { api.snapshot(supplyId) }) {
            WmsResult.BoxSnapshotLoaded(it)
        }

    /**
     * The since value is forwarded to api.changes unchanged, with no local bookkeeping.
     */
    suspend fun changes(supplyId: String, since: Int): WmsResult =
        wmsCall(context, { api.changes(supplyId, since) }) {
            WmsResult.BoxChanges(it)
        }

    /**
     * The repository does not create the idempotency key; it passes the caller's value straight to
     * api.delta.
     */
    suspend fun delta(supplyId: String, huId: String, body: BoxDeltaRequest, idempotencyKey: String): WmsResult =
        wmsCall(context, { api.delta(supplyId, huId, body, idempotencyKey) }) {
            WmsResult.BoxDeltaDone(it)
        }

    suspend fun release(supplyId: String, huId: String): WmsResult =
        wmsCall(context, { api.release(supplyId, huId) }, WmsResult.BoxOk) {
            WmsResult.BoxOk
        }

    suspend fun claim(supplyId: String, huId: String): WmsResult =
        wmsCall(context, { api.claim(supplyId, huId) }, WmsResult.BoxOk) {
            WmsResult.BoxOk
        }

    suspend fun createUnit(cardId: String, request: BoxCreateRequest): WmsResult =
        wmsCall(context, { api.createUnit(cardId, request) }, WmsResult.BoxOk) {
            WmsResult.BoxOk
        }
}
