package store.denco.assembler.feature.wms.hunt

import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import store.denco.assembler.data.net.HttpFailure
import store.denco.assembler.data.net.apiCall
import store.denco.assembler.data.outbox.HuntCountOp
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.dispatch
import store.denco.assembler.data.outbox.isQueued
import store.denco.assembler.data.wms.HuntCountRequest
import store.denco.assembler.data.wms.HuntInterruptRequest
import store.denco.assembler.data.wms.HuntNext
import store.denco.assembler.data.wms.HuntNextRequest
import store.denco.assembler.data.wms.HuntScanOut
import store.denco.assembler.data.wms.HuntScanRequest
import store.denco.assembler.data.wms.HuntSkipRequest
import store.denco.assembler.data.wms.HuntSummary
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.huntCount

/**
 * Hunt workflow remote calls over [HuntApi]. Online calls go through [apiCall], which maps HTTP
 * failures and exceptions to a [HuntResult.Fail]; [count] instead goes through the outbox
 * ([dispatch]) and returns a [HuntCounted].
 */
@Singleton
class HuntRepository @Inject constructor(
    private val api: HuntApi,
    private val wms: WmsRepository,
    private val outbox: Outbox,
) : HuntRemote {

    override suspend fun queue() = call { api.queue() }

    /**
     * The hunt id is sent in the request's huntId field.
     */
    override suspend fun next(huntId: String?) = call { api.next(HuntNextRequest(huntId = huntId)) }

    override suspend fun scan(taskId: String, code: String, switch: Boolean) =
        call { api.scan(taskId, HuntScanRequest(code, switch)) }

    override suspend fun skip(taskId: String, reason: String) =
        call { api.skip(taskId, HuntSkipRequest(reason)) }

    override suspend fun interrupt(taskId: String?, qty: Int?, opId: String?) =
        call { api.interrupt(HuntInterruptRequest(taskId = taskId, qty = qty, clientOpId = opId)) }

    /**
     * Enqueues the count through the outbox and maps the dispatched outcome: a counted result is
     * done, a queued one is queued, a conflict is a refusal, anything else a generic failure.
     */
    override suspend fun count(taskId: String, qty: Int, opId: String, label: String): HuntCounted {
        // The same request object goes into both the outbox op and the online call, so both carry
        // the same qty and opId.
        val request = HuntCountRequest(qty, opId)
        val op = HuntCountOp(taskId, request)
        return when (val r = dispatch(outbox, op, label, taskId, opId) { _ ->
            wms.huntCount(taskId, request)
        }) {
            is WmsResult.HuntCounted -> HuntCounted.Done(r.out)
            else -> when {
                // A queued outcome counts as Queued rather than as a failure, so it is tested
                // before the Conflict case.
                r.isQueued() -> HuntCounted.Queued
                r is WmsResult.Conflict -> HuntCounted.Failed(HuntFailure(HuntFailure.Kind.Refused, r.message))
                else -> HuntCounted.Failed(HuntFailure(HuntFailure.Kind.Other))
            }
        }
    }

    /** Runs an online call, mapping an HTTP failure or a thrown error to a [HuntResult.Fail]. */
    private suspend fun <T> call(block: suspend () -> T): HuntResult<T> =
        apiCall(
            { HuntResult.Fail(failureOf(it)) },
            {
                // An IOException means the device is offline; any other thrown error is reported
                // as Other.
                HuntResult.Fail(
                    HuntFailure(if (it is IOException) HuntFailure.Kind.Offline else HuntFailure.Kind.Other),
                )
            },
        ) { HuntResult.Ok(block()) }

    /**
     * 401 means the session has ended and 502 to 504 mean the service is unavailable. Every other
     * code, including 500 or 404, counts as Refused and keeps the server's detail.
     */
    private fun failureOf(f: HttpFailure): HuntFailure = when (f.code) {
        401 -> HuntFailure(HuntFailure.Kind.Session)
        in 502..504 -> HuntFailure(HuntFailure.Kind.Unavailable)
        else -> HuntFailure(HuntFailure.Kind.Refused, f.detail())
    }
}
