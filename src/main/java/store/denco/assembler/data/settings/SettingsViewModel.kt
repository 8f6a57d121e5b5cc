/*
 * Drives the settings screen through one StateFlow, seeded from the stored printer IP and the
 * repository's version string. Typing only changes the draft IP in state. Saving and test printing
 * both trim and validate that draft as IPv4 before doing anything else. The test print runs on the
 * IO dispatcher and writes a small ZPL label over a plain socket. Logout waits a bounded time for
 * the zone release, then clears settings and forgets offline pick ops, in that order.
 */
package store.denco.assembler.data.settings

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import store.denco.assembler.R
import store.denco.assembler.data.offline.PickOpStore
import store.denco.assembler.data.offline.zone.ZoneDownloader
import store.denco.assembler.data.store.SecureStore
import store.denco.assembler.data.store.printerIp

class SettingsViewModel @Inject constructor(
    private val settingsRepository: SettingsRepository,
    private val secureStore: SecureStore,
    private val pickOps: PickOpStore,
    private val zone: ZoneDownloader,
    @ApplicationContext private val context: Context
) : ViewModel() {

    companion object {
        /**
         * TCP port the test label is written to.
         */
        private const val PRINTER_PORT = 9100
        private const val CONNECT_TIMEOUT_MS = 3_000
        private const val WRITE_TIMEOUT_MS = 3_000
        /** Logout-path release wait. */
        private const val RELEASE_ON_LOGOUT_MS = 2_000L
        /**
         * Sent verbatim, line breaks included, as UTF-8 bytes.
         */
        private const val TEST_ZPL = """^XA
^FO50,50^A0N,50,50^FDTEST PRINT OK^FS
^XZ
"""
    }

    /**
     * Every change goes through update with copy, so collectors always receive a whole new
     * snapshot.
     */
    data class SettingsUiState(
        val printerIp: String = "",
        val appVersion: String = "",
        val printerTestResult: PrinterTestResult? = null,   // null: テスト結果なし
        val isTesting: Boolean = false,
        val isSaving: Boolean = false,
        val saveSuccess: Boolean = false
    )

    sealed interface PrinterTestResult {
        data object Success : PrinterTestResult
        data object InvalidIp : PrinterTestResult
        data class Error(val message: String) : PrinterTestResult
    }

    private val _uiState = MutableStateFlow(
        SettingsUiState(
            printerIp = secureStore.printerIp ?: "",
            appVersion = settingsRepository.getAppVersion()
        )
    )
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    fun onPrinterIpChange(ip: String) {
        // Resetting saveSuccess ties the success flag to the value that was actually saved, not to
        // later edits.
        _uiState.update { it.copy(printerIp = ip, saveSuccess = false) }
    }

    fun savePrinterIp() {
        // The trimmed form is both validated and, on success, written back to the field.
        val ip = _uiState.value.printerIp.trim()
        if (!isValidIpv4(ip)) {
            // An invalid address leaves the stored IP unchanged.
            _uiState.update { it.copy(printerTestResult = PrinterTestResult.InvalidIp) }
            return
        }
        // IPv4 バリデーション後に保存
        settingsRepository.setPrinterIp(ip)
        _uiState.update { it.copy(saveSuccess = true, printerIp = ip) }
    }

    fun testPrinter() {
        val ip = _uiState.value.printerIp.trim()
        // IPv4 バリデーション後にのみネットワーク接続実行
        if (!isValidIpv4(ip)) {
            _uiState.update { it.copy(printerTestResult = PrinterTestResult.InvalidIp) }
            return
        }
        // Dropping the old result while isTesting is true lets the screen show a pending state.
        _uiState.update { it.copy(isTesting = true, printerTestResult = null) }
        viewModelScope.launch {
            // The blocking socket work stays off the main thread, and the state update happens
            // after returning from the IO dispatcher.
            val result = withContext(Dispatchers.IO) { printTestLabel(ip) }
            _uiState.update { it.copy(isTesting = false, printerTestResult = result) }
        }
    }

    fun clearTestResult() {
        _uiState.update { it.copy(printerTestResult = null) }
    }

    /**
     * Clear all stored settings and session data.
     * Releases any active pick zone (best-effort, short timeout) and then
     * discards the locally cached offline pick-ops.
     */
    fun logout() {
        viewModelScope.launch {
            // After 2,000 ms the release is cancelled and null is returned, so clearing still runs
            // when the release hangs.
            withTimeoutOrNull(RELEASE_ON_LOGOUT_MS) { zone.releaseIfActive() }
            settingsRepository.clearAll()
            pickOps.forget()
        }
    }

    /** IPv4 アドレスバリデーション (ReDoS 安全な単純パターン) */
    private fun isValidIpv4(ip: String): Boolean {
        val pattern = Regex("""\b\d{1,3}\.\d{1,3}\.\d{1,3}\.\d{1,3}\b""")
        if (!pattern.matches(ip)) return false
        return try {
            // Any exception from this lookup marks the address invalid.
            InetAddress.getByName(ip)
            true
        } catch (_: Exception) {
            false
        }
    }

    private fun printTestLabel(ip: String): PrinterTestResult {
        return try {
            // use closes the socket on both success and failure.
            Socket().use { socket ->
                socket.connect(InetSocketAddress(ip, PRINTER_PORT), CONNECT_TIMEOUT_MS)
                socket.soTimeout = WRITE_TIMEOUT_MS
                socket.getOutputStream().apply {
                    write(TEST_ZPL.toByteArray(Charsets.UTF_8))
                    flush()
                }
            }
            // This only means that connect, write and flush raised no IOException.
            PrinterTestResult.Success
        } catch (e: IOException) {
            // The fallback text is used when the exception has no message, and the chosen text is
            // then inserted into the formatted error string.
            val msg = e.message ?: context.getString(R.string.error_printer_unavailable)
            PrinterTestResult.Error(context.getString(R.string.data_settings_test_print_error, msg))
        }
    }
}
