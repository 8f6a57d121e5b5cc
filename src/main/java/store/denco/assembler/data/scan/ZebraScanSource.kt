package store.denco.assembler.data.scan

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import store.denco.assembler.util.trimScan

/** Источник сканов из DataWedge-интентов: ловит [SCAN_ACTIONS] и берёт код из [BARCODE_EXTRA_KEYS]. */
class ZebraScanSource(private val context: Context) : ScanSource {
    private val _scans = MutableSharedFlow<String>(extraBufferCapacity = 16)
    override val scans: Flow<String> = _scans.asSharedFlow()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
            intent ?: return
            val raw = BARCODE_EXTRA_KEYS.firstNotNullOfOrNull { key ->
                intent.getStringExtra(key)?.takeIf { it.isNotBlank() }
            } ?: return
            _scans.tryEmit(trimScan(raw))
        }
    }

    fun start() {
        val filter = IntentFilter().apply {
            SCAN_ACTIONS.forEach(::addAction)
        }
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
    }

    fun stop() {
        runCatching { context.unregisterReceiver(receiver) }
    }

    companion object {
        /** Собственное действие приложения для интентов со сканами. */
        const val INTENT_OUTPUT_ACTION = "store.denco.assembler.SCAN"

        /** Интент-действия, которыми сканы приходят в приложение. */
        val SCAN_ACTIONS = listOf(
            "com.symbol.datawedge.api.RESULT_ACTION",
            INTENT_OUTPUT_ACTION,
        )

        /** Extra-ключи, в которых DataWedge кладёт строку скана. */
        val BARCODE_EXTRA_KEYS = listOf(
            "com.symbol.datawedge.data_string",
            "com.motorolasolutions.emdk.datawedge.data_string",
        )

        /** Разбирает скан-интент так же, как [receiver], но отправляет код в [ScanBus]
         *  и возвращает его. null, если это результат DataWedge или кода нет. */
        fun handleIntent(intent: Intent): String? {
            if (DataWedgeProvisioner.consumeResult(intent)) return null
            val raw = BARCODE_EXTRA_KEYS.firstNotNullOfOrNull { key ->
                intent.getStringExtra(key)?.takeIf { it.isNotBlank() }
            } ?: return null
            ScanBus.tryEmit(raw, ScanOrigin.Scan)
            return raw
        }
    }
}
