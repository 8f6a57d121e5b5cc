/*
 * Retrofit endpoints for a driver's trips: a GET lists them, and two POSTs start or close one trip
 * by id, each returning a TripDto.
 */
package store.denco.assembler.feature.wms.driver

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

import store.denco.assembler.data.wms.DriverTripDto
import store.denco.assembler.data.wms.TripCloseRequest
import store.denco.assembler.data.wms.TripDto

/** Рейсы водителя: маршрут, ручной старт и закрытие рейса. */
interface DriverApi {
    /** Рейсы водителя. */
    @GET("returns/driver/trips")
    suspend fun trips(): List<DriverTripDto>

    /**
     * The id fills the {id} path segment.
     */
    @POST("returns/trips/{id}/start")
    suspend fun start(@Path("id") id: String): TripDto

    /**
     * The TripCloseRequest is sent as the JSON body.
     */
    @POST("returns/trips/{id}/close")
    suspend fun close(@Path("id") id: String, @Body body: TripCloseRequest): TripDto
}
