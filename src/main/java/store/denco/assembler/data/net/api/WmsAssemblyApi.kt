/*
 * Retrofit contract for the assembly flow: listing tasks and filter values, building a mobile pick
 * list, looking up scans and place contents, then claiming, progressing, confirming, handing off
 * and releasing pick lines, stops and zones. Only tasks returns its DTO directly, so a non-2xx
 * status there surfaces as an exception. Every other call returns a Response that the caller must
 * check for status and a possibly null body. Nullable query parameters passed as null are left out
 * of the URL, so callers send only the filters they use.
 */
package store.denco.assembler.data.net.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import store.denco.assembler.data.net.dto.AssemblyFiltersDto
import store.denco.assembler.data.net.dto.AssemblyTasksDto
import store.denco.assembler.data.net.dto.MobilePickListDto
import store.denco.assembler.data.net.dto.PickClaimRequest
import store.denco.assembler.data.net.dto.PickClaimResponse
import store.denco.assembler.data.net.dto.PickConfirmRequest
import store.denco.assembler.data.net.dto.PickConfirmResponse
import store.denco.assembler.data.net.dto.PickHandoffRequest
import store.denco.assembler.data.net.dto.PickHandoffResponse
import store.denco.assembler.data.net.dto.PickProgressRequest
import store.denco.assembler.data.net.dto.PickProgressResponse
import store.denco.assembler.data.net.dto.PickStopClaimRequest
import store.denco.assembler.data.net.dto.PickStopClaimResponse
import store.denco.assembler.data.net.dto.PlaceContentsDto
import store.denco.assembler.data.net.dto.ScanLookupDto
import store.denco.assembler.data.net.dto.ZoneSnapshotDto

interface WmsAssemblyApi {

    /**
     * Paged by offset and limit: with the default limit of 50, the third page uses offset 100.
     * state, sortBy, sortOrder and productId are sent only when non-null.
     */
    @GET("assembly/tasks")
    suspend fun tasks(
        @Query("state") state: String? = null,
        // Серверная сортировка и фильтр по товару для постраничной загрузки.
        @Query("sort_by") sortBy: String? = null,
        @Query("sort_order") sortOrder: String? = null,
        @Query("product_id") productId: Int? = null,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 50,
    ): AssemblyTasksDto

    /** Снимок зоны сборки по коду зоны. */
    @GET("assembly/zone-snapshot")
    suspend fun zoneSnapshot(@Query("zone_code") zoneCode: String): Response<ZoneSnapshotDto>

    /** Плоский список сборки по `line_ids` с фильтрами rack/aisle/company/zone/since/marketplace. */
    @GET("assembly/pick-list/mobile")
    suspend fun pickListMobile(
        @Query("line_ids") lineIds: List<String>?,
        @Query("rack_id") rackId: String? = null,
        @Query("aisle_code") aisleCode: String? = null,
        @Query("company_id") companyId: Int? = null,
        @Query("zone_code") zoneCode: String? = null,
        @Query("since") since: String? = null,
        @Query("marketplace") marketplace: String? = null,
    ): Response<MobilePickListDto>

    /** Значения фильтров сборки. */
    @GET("assembly/filters")
    suspend fun assemblyFilters(): Response<AssemblyFiltersDto>

    /**
     * locationId and lineId narrow the lookup of the scanned barcode; each is omitted from the
     * request when null.
     */
    @GET("assembly/scan-lookup")
    suspend fun scanLookup(
        @Query("barcode") barcode: String,
        @Query("location_id") locationId: String? = null,
        // Строка плана как контекст поиска.
        @Query("line_id") lineId: String? = null,
    ): Response<ScanLookupDto>

    /**
     * Reports progress on one pick line by PUT, with lineId substituted into the path. Unlike
     * confirmPickLine, it sends no Idempotency-Key header.
     */
    @PUT("assembly/pick-list/lines/{line_id}/progress")
    suspend fun pickLineProgress(
        @Path("line_id") lineId: String,
        @Body body: PickProgressRequest,
    ): Response<PickProgressResponse>

    /**
     * Requires an Idempotency-Key header. By that header's convention, a retry of the same
     * confirmation reuses the same key rather than a new one.
     */
    @POST("assembly/pick-list/lines/{line_id}/confirm")
    suspend fun confirmPickLine(
        @Path("line_id") lineId: String,
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body body: PickConfirmRequest,
    ): Response<PickConfirmResponse>

    /** Содержимое места: ячейка, единица хранения, стеллаж или тележка. */
    @GET("assembly/place-contents")
    suspend fun placeContents(
        @Query("location_id") locationId: String? = null,
        @Query("handling_unit_id") handlingUnitId: String? = null,
        @Query("rack_id") rackId: String? = null,
        @Query("rack_barcode") rackBarcode: String? = null,
        @Query("cart_code") cartCode: String? = null,
    ): Response<PlaceContentsDto>

    /** Резерв строк сборки. */
    @POST("assembly/pick-list/claim")
    suspend fun claimPickLines(
        @Body body: PickClaimRequest,
    ): Response<PickClaimResponse>

    /** Передача собранного списка. */
    @POST("assembly/pick-list/handoff")
    suspend fun handOffPickList(
        @Header("Idempotency-Key") idempotencyKey: String?,
        @Body body: PickHandoffRequest,
    ): Response<PickHandoffResponse>

    /** Захват стопа сборки. */
    @POST("assembly/pick-list/stop-claim")
    suspend fun claimPickStop(
        @Body body: PickStopClaimRequest,
    ): Response<PickStopClaimResponse>

    /** Освобождение стопа сборки. */
    @POST("assembly/pick-list/stop-release")
    suspend fun releasePickStop(
        @Body body: PickStopClaimRequest,
    ): Response<PickStopClaimResponse>

    /** Освободить текущую зону сборки. */
    @POST("assembly/pick-list/release-zone")
    suspend fun releaseZone(): Response<kotlin.Unit>
}
