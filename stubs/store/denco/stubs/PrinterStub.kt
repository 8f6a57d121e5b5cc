/*
 * Stand-in for the label printer (ZPL over raw TCP on port 9100). Listens on 127.0.0.1:9100 and keeps every job
 * it receives, in order; the run and the tests set the app's printer address to 127.0.0.1.
 */
package store.denco.stubs

import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

object PrinterStub {
    const val PORT = 9100

    /** The jobs received so far, one string per connection. */
    val jobs: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    private var server: ServerSocket? = null

    @Synchronized
    fun start() {
        if (server != null) return
        val s = ServerSocket(PORT, 16, InetAddress.getByName("127.0.0.1"))
        server = s
        thread(isDaemon = true, name = "printer-stub") {
            while (true) {
                val c = s.accept()
                thread(isDaemon = true) { c.use { jobs += String(it.getInputStream().readBytes(), Charsets.UTF_8) } }
            }
        }
    }
}
