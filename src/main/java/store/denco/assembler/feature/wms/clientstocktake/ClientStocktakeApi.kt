package store.denco.assembler.feature.wms.clientstocktake

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import store.denco.assembler.data.wms.StocktakeCellDto
import store.denco.assembler.data.wms.StocktakeFinishOut
import store.denco.assembler.data.wms.StocktakeHuDto
import store.denco.assembler.data.wms.StocktakeJournalDto
import store.denco.assembler.data.wms.StocktakeListDto
import store.denco.assembler.data.wms.StocktakeOpenRequest
import store.denco.assembler.data.wms.StocktakeRecountRequest
import store.denco.assembler.data.wms.StocktakeRouteDto

/**
 * Retrofit-API инвентаризации на телефоне.
 */
interface ClientStocktakeApi {

    /** Список инвентаризаций. */
    @GET("stocktakes")
    suspend fun list(): StocktakeListDto

    /** Маршрут ячеек инвентаризации. */
    @GET("stocktakes/{id}/cells")
    suspend fun route(@Path("id") id: String): StocktakeRouteDto

    /** Открыть ячейку для счёта. */
    @POST("stocktakes/{id}/cells/open")
    suspend fun open(
        @Path("id") id: String,
        @Body body: StocktakeOpenRequest,
    ): StocktakeCellDto

    /** Пересчёт ячейки. */
    @POST("stocktakes/{id}/cells/recount")
    suspend fun recount(
        @Path("id") id: String,
        @Body body: StocktakeRecountRequest,
    ): StocktakeCellDto

    /** Тара по отсканированному коду. */
    @GET("stocktakes/{id}/handling-units")
    suspend fun handlingUnit(
        @Path("id") id: String,
        @Query("code") code: String,
    ): StocktakeHuDto

    /** Отменить скан. */
    @POST("stocktakes/{id}/scans/{scan_id}/void")
    suspend fun void(
        @Path("id") id: String,
        @Path("scan_id") scanId: String,
    ): StocktakeCellDto

    /** Журнал сканов по ячейке и товару. */
    @GET("stocktakes/{id}/scans")
    suspend fun journal(
        @Path("id") id: String,
        @Query("location_id") locationId: String?,
        @Query("sku_id") skuId: String?,
    ): StocktakeJournalDto

    /** Состояние ячейки. */
    @GET("stocktakes/{id}/cells/{location_id}")
    suspend fun cell(
        @Path("id") id: String,
        @Path("location_id") locationId: String,
    ): StocktakeCellDto

    /** Завершить инвентаризацию. */
    @POST("stocktakes/{id}/finish")
    suspend fun finish(@Path("id") id: String): StocktakeFinishOut
}
