/*
 * Reports a fixed app version, reads and writes the printer IP through the SecureStore printerIp
 * extension property, and clears the whole store when asked.
 */
package store.denco.assembler.data.settings

import javax.inject.Inject
import javax.inject.Singleton

import store.denco.assembler.data.store.SecureStore
import store.denco.assembler.data.store.printerIp

/**
 * App-wide settings backed by [SecureStore].
 */
@Singleton
class SettingsRepository @Inject constructor(
    private val secureStore: SecureStore
) {
    /**
     * A hard-coded string, not read from build metadata.
     */
    fun getAppVersion(): String = "2.1.160"

    fun getPrinterIp(): String? = secureStore.printerIp

    fun setPrinterIp(ip: String) {
        secureStore.printerIp = ip
    }

    fun clearAll() {
        secureStore.clear()
    }
}
