/*
 * Remote driver operations as suspend functions. Each result comes wrapped in HuntResult instead
 * of a raw DTO, and DriverModule binds DriverRepository as the implementation.
 */
package store.denco.assembler.feature.wms.driver

import store.denco.assembler.data.wms.DriverTripDto
import store.denco.assembler.data.wms.TripActualDto
import store.denco.assembler.data.wms.TripDto
import store.denco.assembler.feature.wms.hunt.HuntResult

/** Удалённые операции водителя для VM. */
interface DriverRemote {
    suspend fun trips(): HuntResult<List<DriverTripDto>>
    suspend fun start(tripId: String): HuntResult<TripDto>
    /**
     * Takes the TripActualDto list reported for the trip being closed.
     */
    suspend fun close(tripId: String, actuals: List<TripActualDto>): HuntResult<TripDto>

    /** Загружает фото к заявке. */
    suspend fun actPhoto(requestId: String, path: String, label: String): HuntResult<Boolean>
}
