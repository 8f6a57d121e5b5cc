package store.denco.assembler.data.marking

import java.util.concurrent.CancellationException

import store.denco.assembler.data.net.api.MarkingApi
import store.denco.assembler.data.net.dto.MarkingMpDto

/** Интервал опроса статуса МП. */
const val MP_POLL_MS: Long = 15_000

/** Опрос статуса МП по заказу. Сеть/парс упали → null, цикл продолжает опрашивать. */
suspend fun MarkingApi.fetchMp(orderId: Int): MarkingMpDto? =
    try { mpStatus(orderId).mp } catch (e: CancellationException) { throw e } catch (_: Exception) { null }
