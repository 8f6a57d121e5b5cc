/*
 * Wraps the calls to RozyskApi so that callers receive a RozyskResult and never a thrown error,
 * except on cancellation. Each public method passes its API call to cached. cached turns that call
 * into a suspend lambda and hands it to call. call returns Ok with the value, or Fail with the
 * error mapped by RozyskFailure.from.
 */
package store.denco.assembler.feature.rozysk

import kotlin.coroutines.cancellation.CancellationException

class RozyskRepository(
    private val api: RozyskApi,
) {

    /** Новости заказа. */
    suspend fun journal(orderId: String): RozyskResult<RozyskJournal> = cached {
        api.journal(orderId)
    }

    /** Карточка заказа. */
    suspend fun order(orderId: String): RozyskResult<RozyskOrder> = cached {
        api.order(orderId)
    }

    /** Заготовки-сироты. */
    suspend fun orphans(
        filter: RzFilter,
        mp: RzMp,
        cabinet: String?,
        limit: Int = 20,
        offset: Int = 0,
    ): RozyskResult<RozyskOrphans> = cached {
        // filter and mp are sent as their wire values, and paging defaults to 20 items from offset
        // 0.
        api.orphans(filter.wire, mp.wire, cabinet, limit, offset)
    }

    /** Перечень мест строки. */
    suspend fun places(lineId: String): RozyskResult<RozyskPlaces> = cached {
        api.places(lineId)
    }

    /** Очередь спасения. */
    suspend fun queue(
        filter: RzFilter,
        mp: RzMp,
        cabinet: String?,
        limit: Int = 20,
        offset: Int = 0,
    ): RozyskResult<RozyskQueue> = cached {
        api.queue(filter.wire, mp.wire, cabinet, limit, offset)
    }

    /** Карта мест. */
    suspend fun spots(
        filter: RzFilter,
        mp: RzMp,
        cabinet: String?,
        limit: Int = 200,
        offset: Int = 0,
    ): RozyskResult<RozyskSpots> = cached {
        // The default page here is 200 items, ten times the page size used by queue and orphans.
        api.spots(filter.wire, mp.wire, cabinet, limit, offset)
    }

    /** GET-запрос, обёрнутый в [call]. */
    private suspend inline fun <reified T> cached(crossinline block: suspend () -> T): RozyskResult<T> {
        // An inlined lambda parameter cannot be passed on as a value, so it is wrapped in a new
        // lambda object that call can take; crossinline allows block to be invoked inside that
        // lambda.
        val r: suspend () -> T = { block() }
        return call(r)
    }

    /** Общий обёртчик: значение → Ok, исключение → Fail. */
    private suspend fun <T> call(block: suspend () -> T): RozyskResult<T> = try {
        // Any Throwable from block other than CancellationException is converted through
        // RozyskFailure.from and returned, never rethrown.
        RozyskResult.Ok(block())
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that coroutine cancellation still propagates; otherwise the
        // Throwable branch would turn a cancelled request into a Fail.
        throw e
    } catch (t: Throwable) {
        RozyskResult.Fail(RozyskFailure.from(t))
    }
}
