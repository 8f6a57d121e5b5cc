package store.denco.assembler.data.scan

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.SerializationException
import store.denco.assembler.R
import store.denco.assembler.data.net.HttpFailure
import store.denco.assembler.data.net.api.ScanApi
import store.denco.assembler.data.net.apiCall

/**
 * Заказы по ШК задачи; клиент лишь опционально передаёт выбранный `sc_id`.
 *
 * Код ошибки из тела non-2xx (поле `code`) маппится в понятный сотруднику текст;
 * без известного кода берётся `detail` ответа или общий текст ошибки сервера.
 * Сбои транспорта — отдельный текст для офлайна, битого ответа и прочего.
 */
@Singleton
class ScanRepository @Inject constructor(
    private val scanApi: ScanApi,
    @ApplicationContext private val context: Context,
) {

    suspend fun ordersByBarcode(
        barcode: String,
        selectedSc: Int? = null,
    ): ScanFeedResult = apiCall(
        onHttp = { failure: HttpFailure ->
            val field = failure.field("code")
            ScanFeedResult.Error(
                message = operatorMessage(field)
                    ?: failure.detail()
                    ?: context.getString(R.string.error_server_title),
                code = field,
            )
        },
        onTransport = { e ->
            ScanFeedResult.Error(
                message = when (e) {
                    is IOException -> context.getString(R.string.rz_err_offline)
                    is SerializationException -> context.getString(R.string.repo_transport_bad_response)
                    else -> context.getString(R.string.repo_transport_generic)
                },
            )
        },
    ) {
        ScanFeedResult.Success(scanApi.ordersByBarcode(barcode, selectedSc))
    }

    private fun operatorMessage(field: String?): String? = when (field) {
        // Все коды «нет активной организации/арендатора» дают один и тот же текст.
        "no_active_org",
        "no_active_tenant",
        "tenant_not_operator",
        "no_linked_seller_companies",
        -> context.getString(R.string.repo_scan_no_tenant)

        "product_access_denied" -> context.getString(R.string.repo_scan_product_denied)
        "packer_no_warehouses" -> context.getString(R.string.repo_scan_no_warehouse)
        "insufficient_permissions" -> context.getString(R.string.repo_scan_insufficient_permissions)
        else -> null
    }
}
