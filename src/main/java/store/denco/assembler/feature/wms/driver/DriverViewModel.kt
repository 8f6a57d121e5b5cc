package store.denco.assembler.feature.wms.driver

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.data.wms.DriverPointDto
import store.denco.assembler.data.wms.TripActualDto
import store.denco.assembler.feature.wms.hunt.HuntResult

/**
 * Same upper bound as the 1..3 photo range in canConfirm.
 */
const val ACT_MAX_PHOTOS = 3
internal val DONE_STATUSES = setOf("picked", "received", "processed")

/**
 * Состояние текущего рейса водителя. Все переходы — через атомарное
 * обновление StateFlow (compare-and-set).
 */
class DriverViewModel @Inject constructor(
    private val remote: DriverRemote,
) : ViewModel() {

    private val _ui = MutableStateFlow(DriverUi())
    val ui: StateFlow<DriverUi> = _ui.asStateFlow()

    /** Подпись точки, передаваемая вместе с фото; по умолчанию — поле point. */
    internal var label: (DriverPointDto) -> String = { it.point }

    init {
        load()
    }

    /** Стартовая выборка / повтор после ошибки. */
    fun load() {
        _ui.update { it.copy(loading = true, failure = null) }
        viewModelScope.launch {
            when (val r = remote.trips()) {
                is HuntResult.Ok -> _ui.update {
                    // Only the first trip is used, and an empty list leaves trip null.
                    val t = r.value.firstOrNull()
                    val done = t?.points.orEmpty()
                        .filter { p -> p.status in DONE_STATUSES }
                        .associate { p -> p.requestId to PointDone(p.units, 0) }
                    // Points already done on the server get 0 photos, and any local mark for the
                    // same request replaces them.
                    it.copy(
                        loading = false,
                        trip = t,
                        // Локальные отметки имеют приоритет над статусами с сервера.
                        done = done + it.done,
                    )
                }
                is HuntResult.Fail ->
                    _ui.update { it.copy(loading = false, failure = r.failure) }
            }
        }
    }

    /** Приступаю: перевод рейса в статус «в пути». */
    fun start() {
        val trip = _ui.value.trip ?: return
        // This guard stops a second start while a request is running.
        if (_ui.value.busy) return
        _ui.update { it.copy(busy = true, failure = null) }
        viewModelScope.launch {
            when (val r = remote.start(trip.id)) {
                is HuntResult.Ok -> _ui.update {
                    it.copy(
                        busy = false,
                        trip = trip.copy(status = r.value.status.ifBlank { "in_transit" }),
                    )
                }
                is HuntResult.Fail ->
                    _ui.update { it.copy(busy = false, failure = r.failure) }
            }
        }
    }

    fun showCode(on: Boolean) = _ui.update { it.copy(showCode = on) }

    /** Начало подтверждения сдачи: выставлено ожидаемое число мест, фото сброшены. */
    fun beginConfirm() = _ui.update {
        val p = it.current ?: return@update it
        // The counter starts at one or more even when the point plans zero units.
        it.copy(confirming = true, places = p.units.coerceAtLeast(1), photos = emptyList())
    }

    fun places(delta: Int) = _ui.update {
        // With 998 places, a delta of 5 gives 999, and the count never goes below 0.
        it.copy(places = (it.places + delta).coerceIn(0, MAX_PLACES))
    }

    /** Фото добавлено (не более трёх). */
    fun addPhoto(path: String) = _ui.update {
        // A fourth photo is ignored without notice.
        if (it.photos.size >= 3) it else it.copy(photos = it.photos + path)
    }

    /** Доступ к камере отклонён. */
    fun cameraDenied() = _ui.update { it.copy(cameraDenied = true) }

    fun cancelConfirm() = _ui.update { it.copy(confirming = false) }

    fun beginDecline() = _ui.update {
        // Without a current point the decline dialog does not open.
        if (it.current != null) it.copy(declining = true, declineReason = null) else it
    }

    fun cancelDecline() = _ui.update {
        it.copy(declining = false, declineReason = null)
    }

    fun chooseDecline(reason: Int) = _ui.update { it.copy(declineReason = reason) }

    /**
     * «Не сдан»: текущая точка отмечается в done с нулём мест и выбранной
     * причиной отказа.
     */
    fun confirmDecline() {
        _ui.update {
            val cur = it.current
            val reason = it.declineReason
            if (cur != null && reason != null) {
                it.copy(
                    done = it.done + (cur.requestId to PointDone(0, 0, reason)),
                    declining = false,
                    declineReason = null,
                )
            } else {
                it
            }
        }
    }

    /**
     * Подтверждение сдачи: каждое фото отправляется photo-act; при ошибке отправка
     * прерывается, иначе точка переходит в done. Ok(false) помечает состояние как queued.
     */
    fun confirm() {
        // The photos and places are captured here, so changes made while uploading do not reach
        // this submission.
        val st = _ui.value
        val cur = st.current ?: return
        if (!st.canConfirm || st.busy) return
        _ui.update { it.copy(busy = true, failure = null) }
        viewModelScope.launch {
            var queued = false
            for (path in st.photos) {
                when (val r = remote.actPhoto(cur.requestId, path, label(cur))) {
                    is HuntResult.Ok -> queued = queued || !r.value
                    is HuntResult.Fail -> {
                        // The first failure stops the remaining uploads and leaves the point
                        // unconfirmed with its photos kept.
                        _ui.update { it.copy(busy = false, failure = r.failure) }
                        return@launch
                    }
                }
            }
            _ui.update {
                it.copy(
                    busy = false,
                    done = it.done + (cur.requestId to PointDone(st.places, st.photos.size)),
                    confirming = false,
                    photos = emptyList(),
                    queued = it.queued || queued,
                )
            }
        }
    }

    /**
     * «Закрыть рейс» (только когда нет текущей точки): отправляет фактическое
     * число мест по каждой точке. Успех помечает рейс закрытым.
     */
    fun close() {
        val st = _ui.value
        val trip = st.trip ?: return
        // Closing is blocked while a request is running or a current point remains.
        if (st.busy || st.current != null) return
        _ui.update { it.copy(busy = true, failure = null) }
        viewModelScope.launch {
            // Each point sends its marked places or else its planned units, so with 4 planned, a
            // confirmed 3 sends 3 and a decline sends 0.
            val photos = trip.points.map { p ->
                TripActualDto(
                    p.requestId,
                    // Отмеченное на точке число мест, иначе плановое.
                    st.done[p.requestId]?.places ?: p.units,
                )
            }
            when (val r = remote.close(trip.id, photos)) {
                is HuntResult.Ok -> _ui.update { it.copy(busy = false, closed = true) }
                is HuntResult.Fail -> _ui.update { it.copy(busy = false, failure = r.failure) }
            }
        }
    }

    /** Запрос выхода с экрана финала. */
    fun exit() = _ui.update { it.copy(exit = true) }

    private companion object {
        // Верхний предел ручного счётчика мест.
        const val MAX_PLACES = 999
    }
}
