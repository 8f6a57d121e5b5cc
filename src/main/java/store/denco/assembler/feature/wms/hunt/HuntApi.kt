/*
 * Declares the hunt endpoints as suspend Retrofit calls. The queue and interrupt calls return a
 * HuntSummary, next and skip return a HuntNext, and scan returns a HuntScanOut.
 */
package store.denco.assembler.feature.wms.hunt

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

import store.denco.assembler.data.wms.HuntInterruptRequest
import store.denco.assembler.data.wms.HuntNext
import store.denco.assembler.data.wms.HuntNextRequest
import store.denco.assembler.data.wms.HuntScanOut
import store.denco.assembler.data.wms.HuntScanRequest
import store.denco.assembler.data.wms.HuntSkipRequest
import store.denco.assembler.data.wms.HuntSummary

interface HuntApi {
    /**
     * These paths have no leading slash, so Retrofit resolves them relative to its base URL.
     */
    @GET("stocktake-hunts/queue")
    suspend fun queue(): HuntSummary

    @POST("stocktake-hunts/next")
    suspend fun next(@Body body: HuntNextRequest): HuntNext

    /**
     * The task id fills the {id} path segment, and Retrofit's converter serializes the body.
     */
    @POST("stocktake-hunts/tasks/{id}/skip")
    suspend fun skip(@Path("id") taskId: String, @Body body: HuntSkipRequest): HuntNext

    @POST("stocktake-hunts/tasks/{id}/scan")
    suspend fun scan(@Path("id") taskId: String, @Body body: HuntScanRequest): HuntScanOut

    @POST("stocktake-hunts/interrupt")
    suspend fun interrupt(@Body body: HuntInterruptRequest): HuntSummary
}
