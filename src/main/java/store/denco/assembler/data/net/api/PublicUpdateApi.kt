package store.denco.assembler.data.net.api

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import store.denco.assembler.data.update.VersionDto

/**
 * Public updater endpoints.
 */
interface PublicUpdateApi {
    /**
     * getVersion is buffered normally. The streamed APK body keeps the connection open until the
     * caller reads it fully or closes it.
     */
    @GET("assemblr/install/version")
    suspend fun getVersion(): VersionDto

    // @Streaming: the APK body is read as it arrives instead of being buffered.
    @Streaming
    @GET("assemblr/install/apk")
    suspend fun downloadCurrentApk(): ResponseBody
}
