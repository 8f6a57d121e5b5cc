/*
 * Retrofit interface for the found-here backend, with two suspend calls: fetch the confirmation
 * queue, and confirm one source of an entry by its id and source index. It also provides a helper
 * that makes a random UUID string for use as an op id.
 */
package store.denco.assembler.feature.wms.foundhere

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.UUID

import store.denco.assembler.data.wms.FoundConfirmOut
import store.denco.assembler.data.wms.FoundConfirmRequest
import store.denco.assembler.data.wms.FoundQueue

/** Бэкенд «найдено не там»: очередь и подтверждение источников. */
interface FoundHereApi {

    /**
     * Without arguments, it sends all=false and limit=200.
     */
    @GET("inventory/found-here/confirm-queue")
    suspend fun queue(
        @Query("all") all: Boolean = false,
        @Query("limit") limit: Int = QUEUE_LIMIT,
    ): FoundQueue

    /**
     * The id and index are placed into the URL path, and the request object is sent as the body.
     */
    @POST("inventory/found-here/{id}/sources/{index}/confirm")
    suspend fun confirm(
        @Path("id") id: String,
        @Path("index") index: Int,
        @Body body: FoundConfirmRequest,
    ): FoundConfirmOut

    companion object {
        const val QUEUE_LIMIT = 200
    }
}

/** A fresh unique `op_id`. */
fun newFoundOpId(): String = UUID.randomUUID().toString()
