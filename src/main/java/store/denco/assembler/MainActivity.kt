/*
 * Hosts the Compose navigation graph and update dialog, and feeds barcodes into ScanBus from three
 * inputs: Urovo and Zebra broadcasts (caught by runtime receivers or delivered as launch or new
 * intents) and keyboard-wedge key events decoded by WedgeKeyDecoder. It also resets navigation to
 * Login, dropping the whole back stack, when SessionBus reports expiry or when the app returns to
 * the foreground after too long away, clearing SecureStore in that case. Wedge state is shared
 * between dispatchKeyEvent and an idle-flush runnable, both on the main thread.
 */
package store.denco.assembler

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.navigation.compose.rememberNavController
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import store.denco.assembler.data.auth.SessionBus
import store.denco.assembler.data.scan.DataWedgeProvisioner
import store.denco.assembler.data.scan.ScanBus
import store.denco.assembler.data.scan.ScanOrigin
import store.denco.assembler.data.scan.UrovoScanSource
import store.denco.assembler.data.scan.WedgeKeyDecoder
import store.denco.assembler.data.scan.ZebraScanSource
import store.denco.assembler.data.store.SecureStore
import store.denco.assembler.data.store.lastResumeTimestamp
import store.denco.assembler.feature.update.UpdateDialogHost
import store.denco.assembler.ui.nav.AppNavHost
import store.denco.assembler.ui.nav.Login
import store.denco.assembler.ui.orientationForSmallestWidth
import store.denco.assembler.ui.theme.AssemblerTheme

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var secureStore: SecureStore

    companion object {
        /**
         * 15 × 60 × 1000 = 900,000 ms.
         */
        private const val INACTIVITY_TIMEOUT_MS = 15 * 60 * 1000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = orientationForSmallestWidth(resources.configuration.smallestScreenWidthDp)
        registerScanReceivers()
        DataWedgeProvisioner.provision(this)
        // Only on a fresh start; after recreation the old launch intent is still attached and
        // would otherwise emit the same scan again.
        if (savedInstanceState == null) handleScanIntent(intent)
        setContent {
            AssemblerTheme {
                val navController = rememberNavController()
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    AppNavHost(navController)
                }
                UpdateDialogHost()
                // Runs for the life of the composition; popUpTo the graph id inclusive empties the
                // back stack so Back cannot return to signed-in screens.
                LaunchedEffect(Unit) {
                    SessionBus.expired.collect {
                        navController.navigate(Login) {
                            popUpTo(navController.graph.id) { inclusive = true }
                        }
                    }
                }
                // Observes the process lifecycle, so the timeout covers the whole app going to the
                // background, not just this activity; onDispose removes the observer so recreated
                // activities don't stack duplicates.
                DisposableEffect(Unit) {
                    val observer = object : DefaultLifecycleObserver {
                        override fun onStop(owner: LifecycleOwner) {
                            secureStore.lastResumeTimestamp = SystemClock.elapsedRealtime()
                        }

                        override fun onStart(owner: LifecycleOwner) {
                            val last = secureStore.lastResumeTimestamp
                            val now = SystemClock.elapsedRealtime()
                            // A null stamp means no stop has been recorded yet, so nothing is
                            // cleared. elapsedRealtime counts since boot, so now < last means a
                            // reboot happened since the stamp was written. Example: stop at
                            // 1,000,000 and start at 1,950,000 gives 950,000 > 900,000, so the
                            // store is cleared and Login is shown.
                            if (last != null && (now < last || now - last > INACTIVITY_TIMEOUT_MS)) {
                                secureStore.clear()
                                navController.navigate(Login) {
                                    popUpTo(navController.graph.id) { inclusive = true }
                                }
                            }
                        }
                    }
                    ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
                    onDispose { ProcessLifecycleOwner.get().lifecycle.removeObserver(observer) }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent in line with the newest delivery.
        setIntent(intent)
        handleScanIntent(intent)
    }

    private fun registerScanReceivers() {
        val urovoFilter = IntentFilter().apply {
            UrovoScanSource.SCAN_ACTIONS.forEach { addAction(it) }
        }
        // Exported because the scanner service broadcasts from another app.
        ContextCompat.registerReceiver(
            this,
            urovoScanReceiver,
            urovoFilter,
            ContextCompat.RECEIVER_EXPORTED,
        )
        val zebraFilter = IntentFilter().apply {
            ZebraScanSource.SCAN_ACTIONS.forEach(::addAction)
            // An intent filter rejects any intent category it does not list, so broadcasts tagged
            // CATEGORY_DEFAULT need this to match.
            addCategory(Intent.CATEGORY_DEFAULT)
        }
        ContextCompat.registerReceiver(
            this,
            zebraScanReceiver,
            zebraFilter,
            ContextCompat.RECEIVER_EXPORTED,
        )
    }

    private fun handleScanIntent(intent: Intent?) {
        if (intent == null) return
        // Intents without an action, or whose action is in neither list, are ignored.
        when (intent.action ?: return) {
            in UrovoScanSource.SCAN_ACTIONS -> emitUrovoScan(intent)
            in ZebraScanSource.SCAN_ACTIONS -> ZebraScanSource.handleIntent(intent)
        }
    }

    private fun emitUrovoScan(intent: Intent) {
        // Takes the first non-blank extra, trying keys in list order; if none has a value, nothing
        // is emitted.
        val barcode = UrovoScanSource.BARCODE_EXTRA_KEYS
            .asSequence()
            .mapNotNull { key -> intent.getStringExtra(key)?.takeIf(String::isNotBlank) }
            .firstOrNull()
            ?: return
        ScanBus.tryEmit(barcode, ScanOrigin.Scan)
    }

    override fun onDestroy() {
        // Drops any pending idle flush so it can't fire after destruction; runCatching absorbs the
        // exception unregisterReceiver throws for a receiver that is not registered.
        wedgeHandler.removeCallbacks(wedgeIdleFlush)
        runCatching { unregisterReceiver(urovoScanReceiver) }
        runCatching { unregisterReceiver(zebraScanReceiver) }
        super.onDestroy()
    }

    private val urovoScanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val payload = intent ?: return
            emitUrovoScan(payload)
        }
    }

    private val zebraScanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val payload = intent ?: return
            ZebraScanSource.handleIntent(payload)
        }
    }

    // Keyboard-wedge scans arrive as key events; a pending burst is flushed after an idle delay.
    private val wedgeDecoder = WedgeKeyDecoder()
    private val wedgeHandler = Handler(Looper.getMainLooper())
    private var wedgeFlushAt = 0L
    /**
     * If flushIdle yields nothing but a burst is still pending, the timer is re-armed and the
     * check repeats.
     */
    private val wedgeIdleFlush = Runnable {
        val barcode = wedgeDecoder.flushIdle(SystemClock.uptimeMillis(), wedgeFlushAt)
        if (barcode != null) {
            ScanBus.tryEmit(barcode, ScanOrigin.Wedge)
        } else if (wedgeDecoder.hasPendingBurst()) {
            armWedgeIdleFlush()
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Every key event goes through the decoder first. A completed barcode consumes the event
        // so the closing key doesn't reach the UI; otherwise the idle timer restarts and the event
        // is dispatched normally.
        val emitted = wedgeDecoder.onKey(event.action, event.keyCode, event.metaState, event.eventTime)
        wedgeHandler.removeCallbacks(wedgeIdleFlush)
        if (emitted != null) {
            ScanBus.tryEmit(emitted, ScanOrigin.Wedge)
            return true
        }
        armWedgeIdleFlush()
        return super.dispatchKeyEvent(event)
    }

    private fun armWedgeIdleFlush() {
        wedgeHandler.removeCallbacks(wedgeIdleFlush)
        // Uses uptimeMillis, the same clock Handler delays use. Example: arming at 10,000 sets the
        // deadline to 10,750.
        wedgeFlushAt = SystemClock.uptimeMillis() + 750L
        wedgeHandler.postDelayed(wedgeIdleFlush, 750L)
    }
}
