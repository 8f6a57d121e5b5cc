/*
 * Wraps SuppliesApi for three supply operations. closeSupplies sends the date and pulls supply ids
 * out of the barcode URL; those ids are the string that downloadBarcodes takes to save the label
 * PDF into the cache as a File. In both, the handlers passed to apiCall build Error outcomes from
 * the server detail, or from a generic string when there is none. autoAddOrder swallows every
 * Exception except cancellation.
 */
package store.denco.assembler.data.supplies

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import store.denco.assembler.R
import store.denco.assembler.data.net.HttpFailure
import store.denco.assembler.data.net.apiCall
import store.denco.assembler.data.net.api.SuppliesApi
import store.denco.assembler.data.net.dto.AddOrderToSupplyRequest
import store.denco.assembler.data.net.dto.CloseSuppliesRequest

/**
 * Поставки: закрытие через apiCall-маппинг в CloseSuppliesOutcome,
 * загрузка PDF-этикеток в File в cacheDir (I/O — Dispatchers.IO),
 * фоновое добавление заказа в поставку.
 */
@Singleton
class SuppliesRepository @Inject constructor(
    private val suppliesApi: SuppliesApi,
    @ApplicationContext private val context: Context,
) {

    /** Закрыть поставки за дату. */
    suspend fun closeSupplies(dateIso: String): CloseSuppliesOutcome = apiCall(
        onHttp = { f: HttpFailure ->
            val detail = f.detail()
            if (detail == null) Log.w(TAG, "supplies close http ${f.code}")
            CloseSuppliesOutcome.Error(detail ?: context.getString(R.string.error_server_title))
        },
        onTransport = { CloseSuppliesOutcome.Error(context.getString(R.string.repo_transport_generic)) },
    ) {
        val resp = suppliesApi.closeSupplies(CloseSuppliesRequest(date = dateIso))
        // supplyIds is null when barcodesUrl is blank or has no supply_ids parameter.
        CloseSuppliesOutcome.Success(
            message = resp.message,
            results = resp.results,
            closedCount = resp.closedCount,
            supplyIds = parseSupplyIds(resp.barcodesUrl),
        )
    }

    /** Скачать PDF-этикеток по supplyIds → File в cacheDir. */
    suspend fun downloadBarcodes(supplyIds: String): BarcodesFileOutcome = apiCall(
        onHttp = { f: HttpFailure ->
            val detail = f.detail()
            if (detail == null) Log.w(TAG, "supplies barcodes http ${f.code}")
            BarcodesFileOutcome.Error(detail ?: context.getString(R.string.error_server_title))
        },
        onTransport = { BarcodesFileOutcome.Error(context.getString(R.string.repo_transport_generic)) },
    ) {
        val body = suppliesApi.getBarcodesFile(supplyIds)
        // The whole body is read into memory as blocking I/O, so it runs on Dispatchers.IO.
        val bytes = withContext(Dispatchers.IO) { body.bytes() }
        // The labelled return leaves the apiCall block with Error before any file is written.
        if (bytes.isEmpty()) return@apiCall BarcodesFileOutcome.Error(
            context.getString(R.string.repo_supplies_file_empty),
        )
        // The file name is fixed, so each download overwrites the previous supplies.pdf.
        val file = File(context.cacheDir, "supplies.pdf")
        withContext(Dispatchers.IO) { file.writeBytes(bytes) }
        BarcodesFileOutcome.Ready(file)
    }

    /**
     * Фоновое добавление собранного заказа в поставку. Отмену пробрасывает,
     * остальные ошибки глотает.
     */
    suspend fun autoAddOrder(orderId: Int) {
        try {
            suppliesApi.addOrderToSupply(AddOrderToSupplyRequest(orderId = orderId))
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // best-effort: ошибки игнорируются.
        }
    }

    // Значение параметра supply_ids из URL этикеток или null.
    private fun parseSupplyIds(url: String): String? {
        if (url.isBlank()) return null
        val key = "supply_ids="
        val i = url.indexOf(key)
        if (i < 0) return null
        // Takes the text after the first supply_ids= up to the next ampersand, trimmed, so
        // ?supply_ids=5,7&x=1 gives 5,7 and supply_ids=&x=1 gives null.
        return url.substring(i + key.length).substringBefore('&').trim().ifBlank { null }
    }

    private companion object {
        /**
         * Log tag for HTTP failures that carry no detail.
         */
        const val TAG = "SuppliesRepository"
    }
}
