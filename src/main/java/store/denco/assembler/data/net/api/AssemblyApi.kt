/*
 * Declares the Retrofit calls for an assembly's lifecycle: create, read the active one, update its
 * state, close, confirm, cancel and steal. Each method suspends and returns the parsed body
 * directly, so a non-2xx status surfaces as retrofit2.HttpException, which callers can route
 * through apiCall.
 */
package store.denco.assembler.data.net.api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import store.denco.assembler.data.net.dto.AssemblyIdRequest
import store.denco.assembler.data.net.dto.AssemblyResultDto
import store.denco.assembler.data.net.dto.CloseResultDto
import store.denco.assembler.data.net.dto.ConfirmResultDto
import store.denco.assembler.data.net.dto.CreateAssemblyRequest
import store.denco.assembler.data.net.dto.StealRequest
import store.denco.assembler.data.net.dto.UpdateStateRequest

interface AssemblyApi {
    @POST("assembly/create") suspend fun create(@Body body: CreateAssemblyRequest): AssemblyResultDto
    @GET("assembly/getActive") suspend fun getActive(): AssemblyResultDto
    @POST("assembly/updateState") suspend fun updateState(@Body body: UpdateStateRequest): AssemblyResultDto
    /**
     * Close returns its own CloseResultDto, while confirm and both cancel variants share
     * ConfirmResultDto. Create, updateState and steal return the AssemblyResultDto that getActive
     * reads.
     */
    @POST("assembly/close") suspend fun close(@Body body: AssemblyIdRequest): CloseResultDto
    @POST("assembly/confirm") suspend fun confirm(@Body body: AssemblyIdRequest): ConfirmResultDto
    // Flat (no-body) endpoints.
    @POST("assembly/confirmCurrent") suspend fun confirmCurrent(): ConfirmResultDto
    @POST("assembly/cancel") suspend fun cancel(): ConfirmResultDto
    // Id-addressed siblings.
    @POST("assembly/cancelById") suspend fun cancelById(@Body body: AssemblyIdRequest): ConfirmResultDto
    @POST("assembly/steal") suspend fun steal(@Body body: StealRequest): AssemblyResultDto
}
