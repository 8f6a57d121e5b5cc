/*
 * Stand-in for the device's network. Robolectric's ConnectivityManager knows no validated network and tells no callback
 * of one, so what waits for a network never ran: WorkManager's CONNECTED work (the outbox drain, the update check) and
 * the app's link-up. This one is Robolectric's shadow of ConnectivityManager (src/test/resources/robolectric.properties),
 * reset by StubsPlugin before each start: one Wi-Fi network with the internet validated, as on a device with a working
 * link. getActiveNetwork, getActiveNetworkInfo and getNetworkCapabilities tell of it; each callback hears of it as it
 * registers, and again when a test takes the link down ([down]: onLost) and brings it back ([up]: onAvailable,
 * onCapabilitiesChanged), on a thread of its own as Android's ConnectivityThread (or on the callback's handler).
 */
package store.denco.stubs

import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Handler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowConnectivityManager
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo

@Suppress("DEPRECATION") // NetworkInfo: deprecated, but WorkManager still reads it
@Implements(ConnectivityManager::class)
class NetworkStub : ShadowConnectivityManager() {

    @Implementation override fun getActiveNetwork(): Network? = NETWORK.takeIf { linked }

    @Implementation override fun getActiveNetworkInfo(): NetworkInfo? = INFO.takeIf { linked }

    @Implementation override fun getNetworkInfo(network: Network?): NetworkInfo? = INFO.takeIf { linked && network == NETWORK }

    @Implementation
    override fun getNetworkCapabilities(network: Network?): NetworkCapabilities? =
        NetworkCapabilities(CAPS).takeIf { linked && network == NETWORK }

    @Implementation override fun isActiveNetworkMetered(): Boolean = false

    @Implementation
    override fun registerDefaultNetworkCallback(callback: NetworkCallback, handler: Handler?) {
        super.registerDefaultNetworkCallback(callback, handler)
        listen(callback, Listener(null, handler))
    }

    @Implementation
    override fun registerNetworkCallback(request: NetworkRequest, callback: NetworkCallback, handler: Handler?) {
        super.registerNetworkCallback(request, callback, handler)
        listen(callback, Listener(request, handler))
    }

    @Implementation
    override fun unregisterNetworkCallback(callback: NetworkCallback) {
        super.unregisterNetworkCallback(callback)
        listeners.remove(callback)
    }

    /** A registered callback: the request it follows (null: the default network) and where it is called. */
    private class Listener(val request: NetworkRequest?, val handler: Handler?) {
        val follows get() = request?.canBeSatisfiedBy(CAPS) ?: true
        fun post(call: () -> Unit) {
            if (handler != null) handler.post(call) else thread.execute(call)
        }
    }

    companion object {
        private val NETWORK: Network = ShadowNetwork.newInstance(100)
        private val CAPS: NetworkCapabilities = NetworkCapabilities.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED)
            .build()
        private val INFO: NetworkInfo =
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
        private val thread = Executors.newSingleThreadExecutor { Thread(it, "ConnectivityThread").apply { isDaemon = true } }
        private val listeners = ConcurrentHashMap<NetworkCallback, Listener>()

        @Volatile private var linked = true

        /** A fresh start: the link up, no callbacks. */
        fun start() {
            listeners.clear()
            linked = true
        }

        /** The link goes down: the callbacks lose the network. */
        fun down() {
            linked = false
            listeners.forEach { (callback, l) -> if (l.follows) l.post { callback.onLost(NETWORK) } }
        }

        /** The link comes back, validated. */
        fun up() {
            linked = true
            listeners.forEach { (callback, l) -> tell(callback, l) }
        }

        private fun listen(callback: NetworkCallback, l: Listener) {
            listeners[callback] = l
            if (linked) tell(callback, l)
        }

        private fun tell(callback: NetworkCallback, l: Listener) {
            if (l.follows) l.post { callback.onAvailable(NETWORK); callback.onCapabilitiesChanged(NETWORK, NetworkCapabilities(CAPS)) }
        }
    }
}
