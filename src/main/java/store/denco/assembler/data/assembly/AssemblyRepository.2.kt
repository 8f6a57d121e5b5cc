/*
 * Wraps each assembly operation on the server into a sealed result value, so callers branch on
 * data instead of catching exceptions. Each public suspend method hands apiCall three parts: a
 * body that calls AssemblyApi and maps a 200 response by its ok flag and payload, an onHttp mapper
 * keyed on status code, and an onTransport mapper giving one generic error. Messages use the
 * server's detail text when present and otherwise fall back to localized strings from the
 * application Context. Apart from the injected API and context, no state is kept, so the methods
 * need no call order.
 */
package store.denco.assembler.data.assembly

import android.content.Context
import androidx.annotation.StringRes
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import store.denco.assembler.R
import store.denco.assembler.data.net.HttpFailure
import store.denco.assembler.data.net.apiCall
import store.denco.assembler.data.net.api.AssemblyApi
import store.denco.assembler.data.net.dto.AssemblyIdRequest
import store.denco.assembler.data.net.dto.CreateAssemblyRequest
import store.denco.assembler.data.net.dto.StealRequest
import store.denco.assembler.data.net.dto.UpdateStateRequest

/**
 * Репозиторий сборок: создание, переходы состояния, подтверждение,
 * закрытие, отмена и перехват.
 *
 * Все отказы — данные: `ok=false` при 200 и HTTP-ошибки → типизированные
 * ветки [AssemblyResult], [ConfirmResult], [CloseResult]; сетевые — через
 * [apiCall].
 */
@Singleton
class AssemblyRepository @Inject constructor(
    private val assemblyApi: AssemblyApi,
    @param:ApplicationContext private val context: Context,
) {
    /**
     * Resolves a string resource through the application context at the moment the message is
     * built.
     */
    private fun err(@StringRes res: Int): String = context.getString(res)

    /**
     * Fills the status into a shared template; for example, httpFallback(409) puts 409 into the
     * text, so the message still shows which status the server returned.
     */
    private fun httpFallback(status: Int): String =
        context.getString(R.string.repo_assembly_http_fallback, status)

    /**
     * Only the 409 branch reads the raw error body, because it carries the owner login that Guard
     * needs; every other status uses the detail text or the numbered fallback.
     */
    suspend fun create(orderId: Int): AssemblyResult = apiCall(
        onHttp = { f: HttpFailure ->
            when (f.code) {
                400 -> AssemblyResult.StateError(f.detail() ?: httpFallback(400))
                403 -> AssemblyResult.Ownership(f.detail() ?: httpFallback(403))
                404 -> AssemblyResult.NotFound(f.detail() ?: httpFallback(404))
                // 409 — Guard с сообщением и логином владельца из тела ответа.
                409 -> {
                    // If the body is null, dto becomes null, so the reason falls back to
                    // httpFallback(409) and ownerLogin is null.
                    val dto = f.body?.let { parseAssemblyResultDto(it) }
                    // Both a null message and a blank one, such as "  ", end up as
                    // httpFallback(409): ifBlank covers blank text and the elvis covers null.
                    AssemblyResult.Guard(
                        reason = dto?.message?.ifBlank { httpFallback(409) }
                            ?: httpFallback(409),
                        ownerLogin = dto?.ownerLogin,
                    )
                }
                else -> AssemblyResult.Error(f.detail() ?: httpFallback(f.code))
            }
        },
        onTransport = { AssemblyResult.Error(err(R.string.repo_transport_generic)) },
    ) {
        val dto = assemblyApi.create(CreateAssemblyRequest(orderId))
        when {
            // Success is returned only when ok is true and an assembly is present, so a Success
            // always carries an assembly.
            dto.ok && dto.assembly != null -> AssemblyResult.Success(dto.assembly)
            // An ok response without an assembly becomes Error, not Success.
            dto.ok -> AssemblyResult.Error(err(R.string.repo_assembly_no_return))
            else -> AssemblyResult.Guard(
                reason = dto.message?.ifBlank { httpFallback(200) } ?: httpFallback(200),
                ownerLogin = dto.ownerLogin,
            )
        }
    }

    /**
     * Same shape as create, but an ok response without an assembly means there is no active one
     * and maps to NotFound instead of Error.
     */
    suspend fun getActive(): AssemblyResult = apiCall(
        onHttp = { f: HttpFailure ->
            when (f.code) {
                403 -> AssemblyResult.Ownership(f.detail() ?: err(R.string.repo_assembly_no_access))
                404 -> AssemblyResult.NotFound(f.detail() ?: err(R.string.repo_assembly_not_found))
                else -> AssemblyResult.Error(f.detail() ?: err(R.string.error_server_title))
            }
        },
        onTransport = { AssemblyResult.Error(err(R.string.repo_transport_generic)) },
    ) {
        val dto = assemblyApi.getActive()
        when {
            dto.ok && dto.assembly != null -> AssemblyResult.Success(dto.assembly)
            // 200 без сборки — активной сборки нет.
            dto.ok -> AssemblyResult.NotFound(err(R.string.repo_assembly_no_active))
            else -> AssemblyResult.Guard(
                reason = dto.message?.ifBlank { httpFallback(200) } ?: httpFallback(200),
                ownerLogin = dto.ownerLogin,
            )
        }
    }

    /**
     * The state is passed through to the server as a raw Int; a rejected transition returns 400,
     * which maps to StateError.
     */
    suspend fun updateState(assemblyId: Int, state: Int): AssemblyResult = apiCall(
        onHttp = { f: HttpFailure ->
            when (f.code) {
                400 -> AssemblyResult.StateError(f.detail() ?: err(R.string.repo_assembly_bad_transition))
                403 -> AssemblyResult.Ownership(f.detail() ?: err(R.string.repo_assembly_not_owner))
                404 -> AssemblyResult.NotFound(f.detail() ?: err(R.string.repo_assembly_not_found))
                else -> AssemblyResult.Error(f.detail() ?: err(R.string.error_server_title))
            }
        },
        onTransport = { AssemblyResult.Error(err(R.string.repo_transport_generic)) },
    ) {
        // Unlike create, the ok=false branch below replaces only a null message; a blank one is
        // passed on unchanged.
        val dto = assemblyApi.updateState(UpdateStateRequest(assemblyId, state))
        when {
            dto.ok && dto.assembly != null -> AssemblyResult.Success(dto.assembly)
            dto.ok -> AssemblyResult.Error(err(R.string.repo_assembly_no_return))
            else -> AssemblyResult.Guard(
                reason = dto.message ?: err(R.string.repo_assembly_unavailable),
                ownerLogin = dto.ownerLogin,
            )
        }
    }

    /**
     * Every HTTP failure becomes ConfirmResult.Error, told apart only by its fallback text;
     * shipFailed can be set only on the 200 ok=false path.
     */
    suspend fun confirm(assemblyId: Int): ConfirmResult = apiCall(
        onHttp = { f: HttpFailure ->
            when (f.code) {
                403 -> ConfirmResult.Error(f.detail() ?: err(R.string.repo_assembly_no_access))
                404 -> ConfirmResult.Error(f.detail() ?: err(R.string.repo_assembly_not_found))
                else -> ConfirmResult.Error(f.detail() ?: err(R.string.error_server_title))
            }
        },
        onTransport = { ConfirmResult.Error(err(R.string.repo_transport_generic)) },
    ) {
        val dto = assemblyApi.confirm(AssemblyIdRequest(assemblyId))
        when {
            // The server message is kept on success and may be null.
            dto.ok -> ConfirmResult.Success(dto.message)
            // ok=false → Error с флагом shipFailed из ответа.
            else -> ConfirmResult.Error(
                message = dto.message ?: err(R.string.error_server_title),
                shipFailed = dto.shipFailed,
            )
        }
    }

    /**
     * Закрытие сборки. `reward` в Success может быть null.
     */
    suspend fun close(assemblyId: Int): CloseResult = apiCall(
        onHttp = { f: HttpFailure ->
            when (f.code) {
                403 -> CloseResult.Error(f.detail() ?: err(R.string.repo_assembly_no_access))
                404 -> CloseResult.Error(f.detail() ?: err(R.string.repo_assembly_not_found))
                else -> CloseResult.Error(f.detail() ?: err(R.string.error_server_title))
            }
        },
        onTransport = { CloseResult.Error(err(R.string.repo_transport_generic)) },
    ) {
        // The reward is copied straight from the response, so a successful close can still report
        // no reward.
        val dto = assemblyApi.close(AssemblyIdRequest(assemblyId))
        when {
            dto.ok -> CloseResult.Success(reward = dto.reward)
            // ok=false при 200 — трактуем как отказ.
            else -> CloseResult.Error(err(R.string.repo_assembly_close_failed))
        }
    }

    /** Подтверждение текущей активной сборки. */
    suspend fun confirmCurrent(): ConfirmResult = apiCall(
        onHttp = { f: HttpFailure ->
            if (f.code == 404) {
                // No assembly id is sent, so the server picks the active assembly; only 404 gets
                // its own fallback text.
                ConfirmResult.Error(f.detail() ?: err(R.string.repo_assembly_no_active))
            } else {
                ConfirmResult.Error(f.detail() ?: err(R.string.error_server_title))
            }
        },
        onTransport = { ConfirmResult.Error(err(R.string.repo_transport_generic)) },
    ) {
        // Here, too, an ok=false reply keeps the server message, and only a null message is
        // replaced.
        val dto = assemblyApi.confirmCurrent()
        if (dto.ok) ConfirmResult.Success(dto.message)
        else ConfirmResult.Error(dto.message ?: err(R.string.error_server_title))
    }

    /** Отмена активной сборки. */
    suspend fun cancel(): ConfirmResult = apiCall(
        onHttp = { f: HttpFailure ->
            if (f.code == 404) {
                ConfirmResult.Error(f.detail() ?: err(R.string.repo_assembly_no_active))
            } else {
                ConfirmResult.Error(f.detail() ?: err(R.string.error_server_title))
            }
        },
        onTransport = { ConfirmResult.Error(err(R.string.repo_transport_generic)) },
    ) {
        // Any message on a successful cancel is dropped; only failures carry text.
        val dto = assemblyApi.cancel()
        if (dto.ok) ConfirmResult.Success(message = null)
        else ConfirmResult.Error(dto.message ?: err(R.string.error_server_title))
    }

    /** Отмена сборки по её id. */
    suspend fun cancelById(assemblyId: Int): ConfirmResult = apiCall(
        onHttp = { f: HttpFailure ->
            when (f.code) {
                // Unlike cancel, which has no id, this endpoint can return 403 when the assembly
                // belongs to someone else.
                403 -> ConfirmResult.Error(f.detail() ?: err(R.string.repo_assembly_no_access))
                404 -> ConfirmResult.Error(f.detail() ?: err(R.string.repo_assembly_not_found))
                else -> ConfirmResult.Error(f.detail() ?: err(R.string.error_server_title))
            }
        },
        onTransport = { ConfirmResult.Error(err(R.string.repo_transport_generic)) },
    ) {
        val dto = assemblyApi.cancelById(AssemblyIdRequest(assemblyId))
        if (dto.ok) ConfirmResult.Success(message = null)
        else ConfirmResult.Error(dto.message ?: err(R.string.error_server_title))
    }

    /**
     * Перехват сборки заказа. 409 — ветка Guard с логином владельца
     * из тела ответа.
     */
    suspend fun steal(orderId: Int, confirm: Boolean): AssemblyResult = apiCall(
        onHttp = { f: HttpFailure ->
            when (f.code) {
                // A 400 maps to StateError with its own fallback text, unlike the other methods.
                400 -> AssemblyResult.StateError(f.detail() ?: err(R.string.repo_assembly_steal_confirm))
                403 -> AssemblyResult.Ownership(f.detail() ?: err(R.string.repo_assembly_no_access))
                409 -> {
                    // Same body parsing as in create, but only a null message falls back here; a
                    // blank message reaches Guard as it is.
                    val dto = f.body?.let { parseAssemblyResultDto(it) }
                    AssemblyResult.Guard(
                        reason = dto?.message ?: err(R.string.repo_assembly_unavailable),
                        ownerLogin = dto?.ownerLogin,
                    )
                }
                else -> AssemblyResult.Error(f.detail() ?: err(R.string.error_server_title))
            }
        },
        onTransport = { AssemblyResult.Error(err(R.string.repo_transport_generic)) },
    ) {
        // The confirm flag goes to the server unchanged inside StealRequest.
        val dto = assemblyApi.steal(StealRequest(orderId, confirm))
        when {
            // Same mapping as create: ok with an assembly gives Success, ok without one gives
            // Error, and ok=false gives Guard with the owner login.
            dto.ok && dto.assembly != null -> AssemblyResult.Success(dto.assembly)
            dto.ok -> AssemblyResult.Error(err(R.string.repo_assembly_no_return))
            else -> AssemblyResult.Guard(
                reason = dto.message ?: err(R.string.repo_assembly_unavailable),
                ownerLogin = dto.ownerLogin,
            )
        }
    }
}
