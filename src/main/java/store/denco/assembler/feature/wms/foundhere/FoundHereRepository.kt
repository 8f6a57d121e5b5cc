package store.denco.assembler.feature.wms.foundhere

import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import store.denco.assembler.data.net.HttpFailure
import store.denco.assembler.data.net.apiCall
import store.denco.assembler.data.outbox.FoundHereOp
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.OutboxOp
import store.denco.assembler.data.outbox.dispatch
import store.denco.assembler.data.outbox.isQueued
import store.denco.assembler.data.wms.FoundConfirmOut
import store.denco.assembler.data.wms.FoundConfirmRequest
import store.denco.assembler.data.wms.FoundHereRequest
import store.denco.assembler.data.wms.FoundQueue
import store.denco.assembler.data.wms.SkuOut
import store.denco.assembler.data.wms.foundHere
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.feature.wms.hunt.HuntFailure
import store.denco.assembler.feature.wms.hunt.HuntResult

/**
 * The [FoundHereRemote] implementation.
 *
 * - [submit] sends a found-here op through the shared [Outbox] ([dispatch]), keyed by
 *   [FoundHereRequest.clientOpId], and maps the outcome to [FhSubmit].
 * - [queue] / [confirm] go straight to [FoundHereApi]; failures are reported as [HuntFailure].
 * - A 401 is reported as a dead session ([HuntFailure.Kind.Session]).
 */
@Singleton
class FoundHereRepository @Inject constructor(
    private val api: FoundHereApi,
    private val wms: WmsRepository,
    private val outbox: Outbox,
) : FoundHereRemote {

    /** The ids of the found-here ops currently in the outbox. */
    override val pending: Flow<Set<String>> =
        outbox.items.map { rows -> rows.filter { it.type == FOUND_TYPE }.map { it.id }.toSet() }

    override suspend fun submit(request: FoundHereRequest, label: String): FhSubmit {
        val op: OutboxOp = FoundHereOp(request)
        return when (val r = dispatch(outbox, op, label, null, request.clientOpId) { wms.foundHere(request) }) {
            is WmsResult.FoundHereDone -> FhSubmit.Done(r.out)
            is WmsResult.Offline -> FhSubmit.Queued
            else -> when {
                // Checked before the typed branches: a queued result that is not Offline is
                // reported as Queued.
                r.isQueued() -> FhSubmit.Queued
                r is WmsResult.Error -> FhSubmit.Failed(r.message, retry = r.session)
                r is WmsResult.Conflict -> FhSubmit.Failed(r.message, retry = false)
                r is WmsResult.Denied -> FhSubmit.Failed(r.message, retry = false)
                else -> FhSubmit.Failed(text = null, retry = false)
            }
        }
    }

    /**
     * Every result other than SkuResolved, errors and offline included, gives null, so a failed
     * lookup looks the same as an unknown barcode.
     */
    override suspend fun sku(barcode: String): SkuOut? =
        (wms.resolveSkuByBarcode(barcode) as? WmsResult.SkuResolved)?.sku

    override suspend fun queue(all: Boolean): HuntResult<FoundQueue> = call { api.queue(all) }

    /**
     * qty and skip go into the request body as given; a null qty is sent as null, not replaced.
     */
    override suspend fun confirm(foundId: String, index: Int, qty: Int?, skip: Boolean): HuntResult<FoundConfirmOut> =
        call { api.confirm(foundId, index, FoundConfirmRequest(qty = qty, skip = skip)) }

    /** Runs an API call; HTTP errors and connectivity failures become [HuntResult.Fail]. */
    private suspend fun <T> call(block: suspend () -> T): HuntResult<T> = apiCall(
        { HuntResult.Fail(failureOf(it)) },
        { e ->
            HuntResult.Fail(HuntFailure(if (e is IOException) HuntFailure.Kind.Offline else HuntFailure.Kind.Other))
        },
    ) { HuntResult.Ok(block()) }

    /** Classifies an HTTP failure by its status code. */
    private fun failureOf(f: HttpFailure): HuntFailure = when (f.code) {
        // A 401 means the session is gone and 502 to 504 mean the server is down for now, so
        // neither carries server detail. Any other code is a refusal with the server's detail and
        // its "code" field.
        401 -> HuntFailure(HuntFailure.Kind.Session)
        in 502..504 -> HuntFailure(HuntFailure.Kind.Unavailable)
        else -> HuntFailure(HuntFailure.Kind.Refused, f.detail(), f.field("code"))
    }

    private companion object {
        /**
         * Must equal the type the outbox stores for FoundHereOp rows, or pending never sees them.
         */
        const val FOUND_TYPE = "found_here"
    }
}
