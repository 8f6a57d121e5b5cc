package store.denco.assembler

import android.app.Application
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration

import dagger.Lazy
import dagger.hilt.android.HiltAndroidApp

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import store.denco.assembler.core.CrashLogger
import store.denco.assembler.data.offline.zone.ZoneDownloader
import store.denco.assembler.data.offline.zone.ZoneStore
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.OutboxImport
import store.denco.assembler.data.outbox.OutboxWorker
import store.denco.assembler.data.update.UpdateWorker
import store.denco.assembler.feature.rozysk.RozyskRepository

/** Process entry. Installs the crash net; WorkManager gets Hilt-built workers. */
@HiltAndroidApp
class AssemblerApp : Hilt_AssemblerApp(), Configuration.Provider {

    @Inject lateinit var crashLogger: CrashLogger

    @Inject lateinit var workerFactory: HiltWorkerFactory

    @Inject lateinit var outbox: Outbox

    @Inject lateinit var outboxImport: OutboxImport

    /** Lazy: only built on the first zone refresh. */
    @Inject lateinit var zoneDownloader: Lazy<ZoneDownloader>

    @Inject lateinit var zoneStore: ZoneStore

    /** Lazy: only built once a synced zone session appears. */
    @Inject lateinit var rozysk: Lazy<RozyskRepository>

    // Process-scoped: outlives the first frame, dies only with the process.
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        super.onCreate()
        // Installed first so that failures in the rest of startup are recorded too.
        installCrashNet()
        UpdateWorker.enqueue(this)
        watchOutbox()
        watchLink()
        watchZone()
    }

    /** Two independent loops: prefetch into the risk repository whenever the session's
     *  sync time changes, and refresh the zone periodically while the link is up. */
    private fun watchZone() {
        appScope.launch {
            // Load before collecting so that the first session value comes from stored state. A
            // null syncedAt skips the prefetch, and prefetch failures are swallowed.
            zoneStore.load()
            zoneStore.session
                .map { it?.syncedAt }
                .distinctUntilChanged()
                .collect { syncedAt -> syncedAt?.let { runCatching { rozysk.get().prefetchZone() } } }
        }
        // Refresh the zone in the background, only while the link is up.
        appScope.launch {
            // Wait one interval first, because the link-up callback already triggers the first
            // refresh.
            delay(ZONE_REFRESH_MS)
            while (true) {
                if (zoneStore.link.value) refreshZone()
                delay(ZONE_REFRESH_MS)
            }
        }
    }

    /** Refreshes the offline zone; failures are ignored. */
    suspend fun refreshZone() {
        runCatching { zoneDownloader.get().refresh() }
    }

    /**
     * Runs the outbox import, then enqueues a drain whenever the count of rows that
     * do not need attention changes and is positive.
     */
    private fun watchOutbox() {
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            // The import runs BEFORE the first count is read.
            outboxImport.run()

            // Drains are enqueued only when the count changes to a positive value. For example,
            // counts 2, 2, 0, 1 enqueue twice: at the first 2 and at 1.
            outbox.items
                .map { items -> items.count { !it.needsAttention } }
                .distinctUntilChanged()
                .collect { if (it > 0) OutboxWorker.enqueueDrain(this@AssemblerApp) }
        }
    }

    /** Connectivity transitions feed the zone's link state. Only a network with
     *  VALIDATED capability counts as up. */
    private fun watchLink() {
        val cm = getSystemService(ConnectivityManager::class.java) ?: return
        // If registration throws, no link reports arrive and the link state stays at the store's
        // own value.
        runCatching {
            cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onCapabilitiesChanged(
                    network: Network,
                    caps: NetworkCapabilities,
                ) {
                    // A connected but unvalidated network is reported as down.
                    val up = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    zoneStore.reportLink(up)
                    // Link back: drain the outbox expedited and refresh the zone.
                    if (up) {
                        // This fires on every capability change while validated, so one link-up
                        // can enqueue several drains and refreshes.
                        OutboxWorker.enqueueDrain(this@AssemblerApp, immediate = true)
                        appScope.launch { refreshZone() }
                    }
                }

                override fun onLost(network: Network) {
                    zoneStore.reportLink(false)
                }
            })
        }
    }

    /**
     * Chains an uncaught-exception recorder in front of whatever default handler is
     * already installed. The original handler still runs afterwards.
     */
    private fun installCrashNet() {
        // Capture the existing handler before replacing it; if none is installed, a crash is only
        // logged and nothing runs after it.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            crashLogger.log("uncaught:${thread.name}", throwable)
            previous?.uncaughtException(thread, throwable)
        }
    }

    /**
     * Workers are built by the Hilt factory, so their constructor dependencies get injected.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    private companion object {
        /** Interval between background zone refreshes (5 min). */
        const val ZONE_REFRESH_MS = 300_000L
    }
}
