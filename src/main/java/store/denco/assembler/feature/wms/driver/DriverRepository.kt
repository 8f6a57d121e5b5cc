/*
 * Turns the driver trip endpoints into HuntResult values for DriverRemote callers. Listing,
 * starting and closing trips each go through the private call wrapper, which turns HTTP errors
 * into failure kinds via failureOf and marks IOException as offline. The act photo instead goes
 * through the outbox dispatch, which either uploads it through WmsRepository at once or queues it.
 */
package store.denco.assembler.feature.wms.driver

import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import store.denco.assembler.data.net.HttpFailure
import store.denco.assembler.data.net.apiCall
import store.denco.assembler.data.outbox.ActPhotoOp
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.dispatch
import store.denco.assembler.data.outbox.isQueued
import store.denco.assembler.data.wms.DriverTripDto
import store.denco.assembler.data.wms.TripActualDto
import store.denco.assembler.data.wms.TripCloseRequest
import store.denco.assembler.data.wms.TripDto
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.uploadActPhoto
import store.denco.assembler.feature.wms.hunt.HuntFailure
import store.denco.assembler.feature.wms.hunt.HuntResult

/**
 * The driver trip loop: listing, starting and closing trips, and sending the act photo
 * through the outbox.
 */
@Singleton
class DriverRepository @Inject constructor(
    private val api: DriverApi,
    private val wms: WmsRepository,
    private val outbox: Outbox,
) : DriverRemote {

    override suspend fun trips(): HuntResult<List<DriverTripDto>> = call { api.trips() }

    override suspend fun start(tripId: String): HuntResult<TripDto> = call { api.start(tripId) }

    /**
     * The actuals are wrapped in a TripCloseRequest, so an empty list is still sent as a close
     * with no actuals.
     */
    override suspend fun close(tripId: String, actuals: List<TripActualDto>): HuntResult<TripDto> =
        call { api.close(tripId, TripCloseRequest(actuals)) }

    /** Ok(true) when the photo was sent, Ok(false) when it was queued for a later send. */
    override suspend fun actPhoto(requestId: String, path: String, tag: String): HuntResult<Boolean> {
        // The key "pickup:$requestId" and the ActPhotoOp both carry the request id, and the call
        // lambda is the immediate upload attempt.
        val result = outbox.dispatch(
            ActPhotoOp(requestId, path),
            tag,
            "pickup:$requestId",
            call = { wms.uploadActPhoto(requestId, path) },
        )
        // ReturnSent is checked before isQueued, and every other outcome becomes a plain Other
        // failure with no detail.
        return when {
            result is WmsResult.ReturnSent -> HuntResult.Ok(true)
            result.isQueued() -> HuntResult.Ok(false)
            else -> HuntResult.Fail(HuntFailure(HuntFailure.Kind.Other))
        }
    }

    /** Wraps one driver endpoint: HTTP failures go through [failureOf], an IOException is
     *  offline, any other throwable a plain failure. */
    private suspend fun <T> call(block: suspend () -> T): HuntResult<T> = apiCall(
        onHttp = { HuntResult.Fail(failureOf(it)) },
        onTransport = {
            HuntResult.Fail(
                HuntFailure(if (it is IOException) HuntFailure.Kind.Offline else HuntFailure.Kind.Other)
            )
        },
    ) { HuntResult.Ok(block()) }

    /**
     * For example, 401 gives Session, 503 gives Unavailable, and 500 or 403 fall to Refused, which
     * carries the response detail.
     */
    private fun failureOf(f: HttpFailure): HuntFailure = when (f.code) {
        401 -> HuntFailure(HuntFailure.Kind.Session)
        in 502..504 -> HuntFailure(HuntFailure.Kind.Unavailable)
        else -> HuntFailure(HuntFailure.Kind.Refused, f.detail())
    }
}
