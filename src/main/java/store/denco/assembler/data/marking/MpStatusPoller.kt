package store.denco.assembler.data.marking

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import store.denco.assembler.data.net.api.MarkingApi
import store.denco.assembler.data.net.dto.MarkingMpDto

/** Опрос МП-статуса заказа, пока он `checking`. Повторный вызов при активном опросе
 *  не запускает параллельный цикл. */
class MpStatusPoller(
    private val api: MarkingApi,
    private val scope: CoroutineScope,
    private val currentOrder: () -> Int?,
    private val current: () -> MarkingMpDto?,
    private val onMp: (MarkingMpDto) -> Unit,
) {
    private var job: Job? = null

    fun cancel() {
        job?.cancel()
    }

    /** Запустить опрос для заказа, если его МП в `checking`; иначе — остановить опрос. */
    fun pollWhileChecking(orderId: Int) {
        // A status other than checking stops any running loop.
        if (current()?.status != "checking") {
            cancel()
            return
        }
        // Only one loop runs. A call for another order while a loop is active starts nothing, so
        // that order is polled only on a later call.
        if (job?.isActive == true) return
        job = scope.launch {
            // Checked on every pass, so the loop ends once the status leaves checking or the
            // current order changes.
            while (current()?.status == "checking" && currentOrder() == orderId) {
                // The first fetch comes only after the 15-second wait.
                delay(15_000)
                // A null result skips onMp and polling goes on.
                api.fetchMp(orderId)?.let { if (currentOrder() == orderId) onMp(it) }
            }
        }
    }
}

/** Интервал опроса статуса МП. */
const val MP_POLL_MS: Long = 15_000

/** Опрос статуса МП по заказу. Сеть/парс упали → null, цикл продолжает опрашивать. */
suspend fun MarkingApi.fetchMp(orderId: Int): MarkingMpDto? =
    try { mpStatus(orderId).mp } catch (e: CancellationException) { throw e } catch (_: Exception) { null }
