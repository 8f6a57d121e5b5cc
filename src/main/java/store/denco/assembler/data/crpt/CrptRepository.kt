/*
 * Wraps the marking-code endpoints (need check, attach, skip) and maps each response or failure to
 * a CrptResult. Each method gives apiCall an Error builder using the server-error title, a
 * Throwable handler via transportError, and a block that calls OrdersApi and maps the DTO;
 * rejected bodies fall back to a localized text when the message is null.
 */
package store.denco.assembler.data.crpt

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import store.denco.assembler.R
import store.denco.assembler.data.net.api.OrdersApi
import store.denco.assembler.data.net.apiCall
import store.denco.assembler.data.net.dto.AttachCrptRequest
import store.denco.assembler.data.net.dto.SkipCrptRequest

/**
 * Обёртка над CRPT-эндпоинтами. Маппит HTTP-исходы в [CrptResult]:
 *  •  ok=true                        → [CrptResult.AttachSuccess]
 *  •  code == "crpt_product_full"    → [CrptResult.ProductFull]
 *  •  message в [invalidFormatMarkers] → [CrptResult.InvalidFormat]
 *  •  иначе (`ok=false`)              → [CrptResult.InvalidFormat]
 */
@Singleton
class CrptRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val ordersApi: OrdersApi,
) {

    suspend fun needCrpt(orderProductId: Int): CrptResult = apiCall(
        { context.getString(R.string.error_server_title).let(CrptResult::Error) },
        { context.transportError(it) },
    ) {
        // The Int id is widened to Long for the API call, so no value is lost.
        val dto = ordersApi.needCrpt(orderProductId.toLong())
        CrptResult.NeedCrpt(need = dto.needCrpt)
    }

    suspend fun attachCrpt(orderProductId: Int, crpt: String): CrptResult = apiCall(
        { context.getString(R.string.error_server_title).let(CrptResult::Error) },
        { context.transportError(it) },
    ) {
        val dto = ordersApi.attachCrpt(AttachCrptRequest(orderProductId, crpt))
        // Branch order matters: ok wins first, then the crpt_product_full code, then message
        // markers; e.g. ok=false, code null, message "invalid code" gives InvalidFormat("invalid
        // code").
        when {
            dto.ok -> CrptResult.AttachSuccess(dto.message)
            dto.code == "crpt_product_full" -> CrptResult.ProductFull(dto.message, dto.mp)
            // A null message never matches, and contains is case-sensitive, so "Invalid" would
            // miss the plain marker.
            context.invalidFormatMarkers().any { dto.message?.contains(it) == true } ->
                CrptResult.InvalidFormat(dto.message ?: context.getString(R.string.crpt_error_invalid_format))
            else -> {
                if (!dto.ok) {
                    CrptResult.InvalidFormat(dto.message ?: context.getString(R.string.crpt_error_marking_generic))
                } else {
                    CrptResult.AttachSuccess(dto.message)
                }
            }
        }
    }

    suspend fun skipCrpt(orderProductId: Int, reason: String): CrptResult = apiCall(
        { context.getString(R.string.error_server_title).let(CrptResult::Error) },
        { context.transportError(it) },
    ) {
        val dto = ordersApi.skipCrpt(SkipCrptRequest(orderProductId, reason))
        if (dto.ok) CrptResult.SkipSuccess(dto.message)
        else CrptResult.Error(dto.message ?: context.getString(R.string.crpt_error_skip_failed))
    }
}
