package store.denco.assembler.data.net.api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import store.denco.assembler.data.net.dto.UiFlagRequest
import store.denco.assembler.data.net.dto.UiFlagsDto

/** `me/ui-flags` — флаги онбординга/подсказок. */
interface UiFlagsApi {

    /** Список уже показанных подсказок. */
    @GET("me/ui-flags")
    suspend fun shown(): UiFlagsDto

    /** Пометить подсказки показанными. */
    @POST("me/ui-flags")
    suspend fun mark(@Body body: UiFlagRequest): UiFlagsDto
}
