/*
 * Turns Urovo scanner broadcasts into a flow of trimmed barcode strings. start registers a
 * receiver for both scan actions, and stop unregisters it. While registered, each broadcast yields
 * the first non-blank barcode extra, which is pushed into the shared flow with tryEmit.
 */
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

/**
 * Broadcast сканера Urovo в поток скан-событий. Подписка — в [start]/[stop] хоста.
 */
class UrovoScanSource(private val context: Context) : ScanSource {

    /**
     * Without replay, a scan that arrives with no collector is lost; beyond 16 pending values
     * tryEmit returns false and the scan is dropped.
     */
    private val _scans = MutableSharedFlow<String>(extraBufferCapacity = 16)
    override val scans: Flow<String> = _scans.asSharedFlow()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
            intent ?: return
            // Keys are tried in list order, and blank values fall through to the next key.
            BARCODE_EXTRA_KEYS.firstNotNullOfOrNull { intent.getStringExtra(it)?.takeIf(String::isNotBlank) }
                ?.let { _scans.tryEmit(it.trimScan()) }
        }
    }

    /** Подключить приём broadcast сканера. */
    fun start() {
        val filter = IntentFilter().apply { SCAN_ACTIONS.forEach(::addAction) }
        // Registered as exported, so broadcasts sent by other apps are delivered.
        ContextCompat.registerReceiver(
            context,
            receiver,
            filter,
            ContextCompat.RECEIVER_EXPORTED,
        )
    }

    /** Снять приём broadcast; ошибки отписки игнорируются. */
    fun stop() {
        // Unregistering a receiver that is not registered throws, for example when stop runs
        // without start or runs twice.
        runCatching { context.unregisterReceiver(receiver) }
    }

    companion object {
        val SCAN_ACTIONS = listOf("android.intent.ACTION_DECODE_DATA", "urovo.rcv.message")
        // Код может лежать под разными extra — берём первый непустой.
        val BARCODE_EXTRA_KEYS = listOf("barcode_string", "barocode", "data")
    }
}
