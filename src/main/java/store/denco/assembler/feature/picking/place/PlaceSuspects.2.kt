package store.denco.assembler.feature.picking.place

import android.content.Context
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceContentsDto
import store.denco.assembler.data.net.dto.SuspectAnswerRequest
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.SuspectAnswerOp
import store.denco.assembler.data.outbox.dispatch
import store.denco.assembler.data.outbox.isQueued
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.answerSuspect
import store.denco.assembler.feature.picking.matchesBarcode

/**
 * Вопросы по подозрительным позициям ячейки: «да», «нет», «меньше», пропуск.
 *
 * «Да» отправляется сразу. «Нет» и «меньше» уходят только по истечении
 * таймера [UNDO_MS]; пока он идёт, ответ можно отменить ([undo]). Удержание
 * ставит таймер на паузу ([hold]), отпускание продолжает отсчёт с того же места.
 *
 * Ответы отправляются через ящик ([Outbox]); если он поставил ответ в очередь,
 * вопрос помечается как ожидающий отправки.
 */
internal class PlaceSuspects(
    private val state: MutableStateFlow<UiState>,
    private val repository: WmsRepository,
    private val scope: CoroutineScope,
    private val outbox: Outbox?,
    private val feedback: MutableSharedFlow<ScanOutcome>,
    private val context: Context,
) {
    /** Таймеры отмены по id вопроса. */
    private val timers = HashMap<String, Job>()

    /** Id вопросов, чей ответ сейчас отправляется. */
    private val sending: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * Ячейка загружена. При [samePlace] вопросы с ответом в пути сохраняются,
     * открытый вопрос остаётся открытым; иначе ждущие таймера ответы
     * отправляются сразу.
     */
    fun onLoaded(place: PlaceContentsDto, samePlace: Boolean) {
        // This runs before the list is replaced: once its question is gone a timer stops without
        // sending, so pending answers are sent now.
        if (!samePlace) flush()
        // A question's codes are all barcodes of its item plus the single barcode, with duplicates
        // merged.
        val labelOf = place.items.associate { it.inventoryItemId to ((it.barcodes + listOfNotNull(it.barcode)).toSet()) }
        // Questions with a blank id or nothing on hand are never shown.
        val fresh = place.suspects.filter { it.suspectId.isNotBlank() && it.qtyOnHand > 0 }.map { dto ->
            SuspectQ(dto, labelOf[dto.inventoryItemId] ?: emptySet())
        }
        val s = state.value
        val merged = if (samePlace) {
            val byId = fresh.associateBy { it.id }
            val kept = s.suspects.mapNotNull { q ->
                val f = byId[q.id]
                when {
                    // The current stage is kept and only the stock and codes are refreshed.
                    f != null -> q.copy(dto = f.dto, codes = f.codes)  // обновили остаток и коды
                    // A question that is no longer listed is dropped if it is unanswered or done;
                    // Yes, Undo, Queued and Skipped stay until their outcome is known.
                    q.stage is SuspectStage.Ask || q.stage is SuspectStage.Less ||
                        q.stage == SuspectStage.Done -> null    // больше не числится — убираем
                    else -> q                                   // ответ в пути — оставляем
                }
            }
            // Questions already present keep their order.
            kept + fresh.filter { i -> kept.none { it.id == i.id } }  // новые вопросы в конец
        } else {
            fresh
        }
        state.value = state.value.copy(
            suspects = merged,
            suspectsMore = place.suspectsMore.coerceAtLeast(0),
            suspectOpenId = if (samePlace) s.suspectOpenId else null,
        )
    }

    /** Открыть вопрос. */
    fun open(id: String) {
        state.value = state.value.copy(suspectOpenId = id)
    }

    /** «Да, есть» — ответ отправляется сразу. */
    fun yes(id: String) {
        // Only Ask or Less questions take an answer, so one already answered cannot be sent twice.
        val q = waiting(id) ?: return
        set(id, SuspectStage.Yes)
        feedback.tryEmit(ScanOutcome.ACCEPTED)
        send(q, ANSWER_YES, null)
    }

    /** «Нет» — ответ уйдёт после таймера отмены. */
    fun no(id: String) {
        waiting(id) ?: return
        arm(id, null)
    }

    /** «Меньше» — выбор найденного количества; при остатке меньше двух не предлагается. */
    fun less(id: String) {
        val q = waiting(id) ?: return
        // With one on hand the only allowed count is zero, which is the same as "no".
        if (q.dto.qtyOnHand < 2) return
        set(id, SuspectStage.Less(0))
    }

    /** Изменить найденное количество в пределах от нуля до остатка минус один. */
    fun lessStep(id: String, delta: Int) {
        val q = find(id) ?: return
        // The count stays within 0 to stock minus one, so with 5 on hand, 4 plus one stays 4.
        val less = q.stage as? SuspectStage.Less ?: return
        set(id, SuspectStage.Less((less.found + delta).coerceIn(0, q.dto.qtyOnHand - 1)))
    }

    /** Вернуться из выбора количества к вопросу. */
    fun lessBack(id: String) {
        val s = find(id)?.stage ?: return
        if (s is SuspectStage.Less) set(id, SuspectStage.Ask())
    }

    /** Подтвердить количество — ответ уйдёт после таймера отмены. */
    fun lessCommit(id: String) {
        val q = find(id) ?: return
        val less = q.stage as? SuspectStage.Less ?: return
        // A count of zero is sent as "no".
        arm(id, less.found)
    }

    /** Отложить вопрос. */
    fun skip(id: String) {
        waiting(id) ?: return
        set(id, SuspectStage.Skipped)
    }

    /** Вернуть отложенные вопросы. */
    fun unskip() {
        state.value = state.value.copy(suspects = state.value.suspects.map { q ->
            if (q.stage == SuspectStage.Skipped) q.copy(stage = SuspectStage.Ask()) else q
        })
    }

    /** Отменить ответ, пока идёт таймер, и снова открыть вопрос. */
    fun undo(id: String) {
        val wasUndo = find(id)?.stage is SuspectStage.Undo
        if (!wasUndo || id in sending) return
        timers.remove(id)?.cancel()
        set(id, SuspectStage.Ask())
        state.value = state.value.copy(suspectOpenId = id)
    }

    /** Нажали — таймер на паузе; отпустили — отсчёт продолжается с оставшегося времени. */
    fun hold(id: String, pressed: Boolean) {
        val s = find(id)?.stage as? SuspectStage.Undo ?: return
        if (id in sending) return
        // A repeated press or release is ignored, so no second timer is started.
        if (s.paused == pressed) return
        if (pressed) {
            timers.remove(id)?.cancel()
            set(id, s.copy(paused = true))
        } else {
            set(id, s.copy(paused = false))
            // The count resumes from the leftMs kept in the stage.
            tick(id)
        }
    }

    /** Повторить неудавшуюся отправку ответа. */
    fun retry(id: String) {
        val dto = find(id) ?: return
        val failed = (dto.stage as? SuspectStage.Ask)?.failed ?: return
        if (id in sending) return
        // A failed "yes" goes through yes() again; "no" and "less" are sent at once, without a new
        // undo timer.
        if (failed.answer == ANSWER_YES) yes(id) else commit(dto, failed.found)
    }

    /**
     * Скан штрихкода позиции с открытым вопросом считается ответом «да».
     * Возвращает, был ли скан обработан.
     */
    fun onScan(code: String): Boolean {
        // Only unanswered questions react to a scan, and the first match wins even if another
        // question is open.
        val q = state.value.suspects.firstOrNull {
            it.stage is SuspectStage.Ask && matchesBarcode(it.codes, code)
        } ?: return false
        yes(q.id)
        return true
    }

    /**
     * Сразу отправить все ответы, ждущие таймера отмены.
     * [detached] — отправка вне [scope].
     */
    fun flush(detached: Boolean = false) {
        // Each pending timer is cancelled before sending, so the answer is not sent a second time
        // when it runs out.
        state.value.suspects.filter { it.stage is SuspectStage.Undo && it.id !in sending }.forEach { q ->
            timers.remove(q.id)?.cancel()
            commit(q, (q.stage as SuspectStage.Undo).found, detached)
        }
    }

    /** Запустить таймер отмены. */
    private fun arm(id: String, found: Int?) {
        set(id, SuspectStage.Undo(found = found, leftMs = UNDO_MS))
        tick(id)
    }

    /** Отсчёт шагами [TICK_MS], пока вопрос в Undo; на нуле — отправка. */
    private fun tick(id: String) {
        // Any running timer for this id is cancelled first, so only one ever counts.
        timers.remove(id)?.cancel()
        timers[id] = scope.launch {
            while (true) {
                val q = find(id) ?: return@launch
                val undo = q.stage as? SuspectStage.Undo ?: return@launch
                // Each pass re-reads the stage, so the loop ends once hold, undo or a reload takes
                // the question out of Undo; only a count that reaches zero goes on to send.
                if (undo.leftMs <= 0) break
                // The last step is cut to what is left: 5000 ms runs as 20 steps of 250, and a
                // resume with 100 ms left waits just 100.
                val step = minOf(TICK_MS, undo.leftMs)
                delay(step)
                set(id, undo.copy(leftMs = undo.leftMs - step))
            }
            timers.remove(id)
            // The answer comes from the stage at the moment the count ends, so a value chosen in
            // Less reaches the send.
            find(id)?.let { q -> commit(q, (q.stage as? SuspectStage.Undo)?.found) }
        }
    }

    /** Найдено больше нуля — «меньше» с количеством, иначе «нет». */
    private fun commit(q: SuspectQ, found: Int?, detached: Boolean = false) {
        // The count goes out only when above zero; otherwise the answer is "no" with no count.
        send(q, if (found is Int && found > 0) ANSWER_LESS else ANSWER_NO,
            found?.takeIf { it > 0 }, detached)
    }

    /**
     * Отправка ответа через ящик. [detached] — в [GlobalScope], чтобы
     * отправка не оборвалась вместе со [scope].
     */
    private fun send(q: SuspectQ, answer: String, found: Int?, detached: Boolean = false) {
        // Every send, retries included, gets a new id, which is also used as the idempotency key.
        val clientOpId = UUID.randomUUID().toString()
        val body = SuspectAnswerRequest(answer = answer, qtyFound = found, clientOpId = clientOpId)
        val label = context.getString(R.string.phs_outbox_label, articleOf(q.dto), answer)
        sending.add(q.id)
        (if (detached) GlobalScope else scope).launch {
            val result = try {
                outbox.dispatch(SuspectAnswerOp(q.id, body), label, idempotencyKey = body.clientOpId) {
                    repository.answerSuspect(q.id, body)
                }
            } finally {
                sending.remove(q.id)
            }
            when {
                // NotFound тоже считается завершённым ответом
                result is WmsResult.SuspectAnswered || result is WmsResult.NotFound -> {
                    state.value = state.value.copy(suspectQueued = false)
                    // The accepted "yes" stays visible for YES_MS before it is marked done.
                    if (answer == ANSWER_YES) delay(YES_MS)
                    set(q.id, SuspectStage.Done)
                }

                result.isQueued() -> {
                    state.value = state.value.copy(suspectQueued = true)
                    set(q.id, SuspectStage.Queued)
                }

                else -> set(q.id, SuspectStage.Ask(SuspectStage.Answer(answer, found)))
            }
        }
    }

    private fun find(id: String) = state.value.suspects.firstOrNull { it.id == id }

    private fun waiting(id: String) =
        find(id)?.takeIf { id !in sending && (it.stage is SuspectStage.Ask || it.stage is SuspectStage.Less) }

    private fun set(id: String, stage: SuspectStage) {
        state.value = state.value.copy(suspects = state.value.suspects.map { if (it.id == id) it.copy(stage = stage) else it })
    }

    companion object {
        const val ANSWER_LESS = "less"
        const val ANSWER_NO = "no"
        const val ANSWER_YES = "yes"
        /** Время на передумать. */
        const val UNDO_MS = 5_000L
        /** Шаг отсчёта таймера. */
        const val TICK_MS = 250L
        /** Пауза перед скрытием принятого «да». */
        const val YES_MS = 1_000L
    }
}
