package store.denco.assembler.data.wms

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Маркировка: состояние сборки, сканирование кода, сообщить о проблеме.
 *
 * Все три вызова идут через [wmsCall].
 */
@Singleton
class KizRepository @Inject constructor(
    private val api: KizApi,
    @ApplicationContext private val context: Context,
) {
    /** Состояние сборки. */
    suspend fun state(receiptId: String): WmsResult =
        wmsCall(context, { api.state(receiptId) }) { WmsResult.KizStateLoaded(it) }

    /** Сохранить код упаковки. */
    suspend fun scan(receiptId: String, body: KizScanRequest): WmsResult =
        wmsCall(
            context,
            { api.scan(receiptId, body) },
        ) { WmsResult.KizScanned(it) }

    /** Сообщить о проблеме; при постановке в очередь результат тоже [WmsResult.KizProblemSent]. */
    suspend fun problem(receiptId: String, body: KizProblemRequest): WmsResult =
        wmsCall(
            context,
            { api.problem(receiptId, body) },
            WmsResult.KizProblemSent,
        ) { WmsResult.KizProblemSent }
}
