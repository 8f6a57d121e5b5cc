package store.denco.assembler.data.net.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import store.denco.assembler.data.net.dto.CrashReportsRequest

/**
 * Crash report upload.
 * Response<Unit> so a non-2xx never throws.
 */
interface CrashApi {
    /**
     * Callers must check isSuccessful themselves. Network failures still throw IOException.
     */
    @POST("device/crash-reports")
    suspend fun post(@Body body: CrashReportsRequest): Response<Unit>
}
