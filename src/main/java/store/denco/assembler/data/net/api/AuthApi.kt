/*
 * Declares the authentication calls. Password login, QR login and QR PIN setting all return the
 * LoginResponse envelope. Unlike the other APIs here, these paths carry an api/v1 prefix.
 */
package store.denco.assembler.data.net.api

import retrofit2.http.Body
import retrofit2.http.POST
import store.denco.assembler.data.net.dto.LoginRequest
import store.denco.assembler.data.net.dto.LoginResponse
import store.denco.assembler.data.net.dto.QrLoginRequest
import store.denco.assembler.data.net.dto.QrPinSetRequest
import store.denco.assembler.data.net.dto.RefreshRequest
import store.denco.assembler.data.net.dto.TokenResponse

interface AuthApi {
    @POST("api/v1/auth/login")
    suspend fun login(@Body body: LoginRequest): LoginResponse

    /**
     * Refresh sits under staff rather than auth and yields only a TokenResponse.
     */
    @POST("api/v1/staff/refresh")
    suspend fun refresh(@Body body: RefreshRequest): TokenResponse

    // Login by staff QR payload; same LoginResponse envelope.
    @POST("api/v1/auth/qr-login")
    suspend fun qrLogin(@Body body: QrLoginRequest): LoginResponse

    @POST("api/v1/auth/qr-pin")
    suspend fun qrPin(@Body body: QrPinSetRequest): LoginResponse
}
