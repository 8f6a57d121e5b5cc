/*
 * Holds the immutable state of a driver's trip screen and derives the trip's status and its next
 * point from it. A point counts as resolved once its requestId is a key in done, so adding entries
 * there moves current and currentIndex forward in list order.
 */
package store.denco.assembler.feature.wms.driver

import store.denco.assembler.data.wms.DriverPointDto
import store.denco.assembler.data.wms.DriverTripDto
import store.denco.assembler.feature.wms.hunt.HuntFailure

data class DriverUi(
    val loading: Boolean = true,
    val busy: Boolean = false,
    val failure: HuntFailure? = null,
    val trip: DriverTripDto? = null,
    val done: Map<String, PointDone> = emptyMap(),
    val showCode: Boolean = false,
    val confirming: Boolean = false,
    val places: Int = 0,                            // сколько мест принято
    val photos: List<String> = emptyList(),
    val cameraDenied: Boolean = false,
    val declining: Boolean = false,                 // открыт лист отказа
    val declineReason: Int? = null,
    val queued: Boolean = false,
    val closed: Boolean = false,
    val exit: Boolean = false,
) {
    /**
     * False while trip is null, since the null-safe comparison then fails.
     */
    val started: Boolean get() = trip?.status == "in_transit"
    val points: List<DriverPointDto> get() = trip?.points.orEmpty()
    /** Текущая активная точка = первая ещё не решённая. */
    val current: DriverPointDto? get() = points.firstOrNull { it.requestId !in done }
    /**
     * Gives -1 once every point is resolved or when there are no points.
     */
    val currentIndex: Int get() = points.indexOfFirst { it.requestId !in done }

    /** Можно ли подтвердить: 1..3 фото и хотя бы одно место. */
    val canConfirm: Boolean get() = photos.size in 1..3 && places >= 1
}
