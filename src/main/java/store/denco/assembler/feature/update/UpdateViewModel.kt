/*
 * Drives the update screen: it checks for a newer version, downloads or reuses a staged APK, and
 * passes it to the installer, with all progress and errors exposed as one state flow. A check
 * starts on resume or retry, or when the default network returns after a failure. An available
 * version leads straight to a download. A finished download installs at once when the installer
 * can do so silently, or else waits in the ready-to-install state. Install outcomes arrive later
 * through InstallEventBus and cancel a failsafe timer, while system screens go to the UI as
 * one-shot intents.
 */
package store.denco.assembler.feature.update

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.update.UpdateRepository
import store.denco.assembler.data.update.UpdateResult
import store.denco.assembler.data.update.VersionDto

class UpdateViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val updateRepository: UpdateRepository,
    private val adaptiveInstaller: AdaptiveApkInstaller,
) : ViewModel() {

    /**
     * All writes go through update with copy, so writes from several coroutines each apply to the
     * latest state instead of overwriting one another.
     */
    private val _uiState = MutableStateFlow(UpdateUiState())
    val uiState: StateFlow<UpdateUiState> = _uiState.asStateFlow()

    /** One-shot system screens to launch (install confirmation / unknown-sources). */
    private val _pendingIntent = MutableSharedFlow<Intent>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Replay is zero, so an intent emitted while nothing collects is dropped and not delivered
     * later. The buffer drops the oldest intent, so tryEmit does not fail for lack of space.
     */
    val pendingIntent: SharedFlow<Intent> = _pendingIntent.asSharedFlow()

    // Stashed between the permission round-trip and resumption.
    private var stagedApkForInstall: File? = null

    // Safety timer cancelled by the install outcome; fires only if none arrives.
    private var installFailsafeJob: Job? = null

    // Silently restart the check when the network comes back after a failure.
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            val state = _uiState.value
            // A failed download also sets error. When the network returns, a new check therefore
            // runs and, if the version is still available, starts the download again.
            if (state.error != null && !state.downloading && !state.installing) runCheck()
        }
    }

    init {
        // Any exception from registration is swallowed. The screen then retries only on resume or
        // through retry.
        runCatching { connectivityManager?.registerDefaultNetworkCallback(networkCallback) }
        // Collection lasts as long as viewModelScope, so install outcomes are handled until the
        // ViewModel is cleared.
        viewModelScope.launch { InstallEventBus.events.collect { onInstallOutcome(it) } }
    }

    /** Runs a check unless one is in progress or a version is already known. */
    fun checkOnResume() {
        val s = _uiState.value
        if (s.checking || s.downloading || s.installing || s.readyToInstall) return
        // Once a version is known, resuming does nothing. Dismissing clears version, so the next
        // resume checks again.
        if (s.version != null) return
        runCheck()
    }

    private fun runCheck() {
        // Clearing error here stops the network callback from starting a second check while this
        // one is still running.
        _uiState.update { it.copy(checking = true, error = null) }
        viewModelScope.launch {
            // Any result other than UpdateAvailable or Error only clears the checking flag.
            when (val result = updateRepository.checkForUpdate()) {
                is UpdateResult.UpdateAvailable -> {
                    _uiState.update {
                        it.copy(
                            checking = false,
                            version = result.version,
                            mandatory = result.version.mandatory,
                        )
                    }
                    startDownload(result.version)
                }
                is UpdateResult.Error -> _uiState.update {
                    it.copy(checking = false, error = result.message)
                }
                else ->
                    _uiState.update { it.copy(checking = false) }
            }
        }
    }

    private fun startDownload(version: VersionDto) {
        // Stops a second check from starting a parallel download of the same version.
        if (_uiState.value.downloading) return

        // A version already staged skips the network, and progress jumps straight to 100.
        if (updateRepository.isStaged(version.versionCode)) {
            _uiState.update { it.copy(downloading = false, progress = 100) }
            val apk = updateRepository.stagedApk(version.versionCode)
            if (adaptiveInstaller.isSilentCapable()) install(apk)
            else _uiState.update { it.copy(readyToInstall = true) }
            return
        }

        _uiState.update { it.copy(downloading = true, progress = 0, error = null) }
        viewModelScope.launch {
            updateRepository.downloadApk(version).collect { result ->
                when (result) {
                    is UpdateResult.Downloading -> _uiState.update {
                        it.copy(downloading = true, progress = result.progress)
                    }
                    is UpdateResult.Downloaded -> {
                        _uiState.update { it.copy(downloading = false, progress = 100) }
                        // Silent-capable installers go straight to install; otherwise
                        // the ready-to-install state is shown.
                        if (adaptiveInstaller.isSilentCapable()) {
                            install(result.apk)
                        } else {
                            _uiState.update { it.copy(readyToInstall = true) }
                        }
                    }
                    is UpdateResult.Error -> _uiState.update {
                        it.copy(downloading = false, error = result.message)
                    }
                    else -> Unit
                }
            }
        }
    }

    /** Install now, or first ask for Unknown-sources permission. */
    fun install(apk: File) {
        // Permission to install from unknown sources exists only from API 26. Below that level,
        // the install goes ahead directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !context.packageManager.canRequestPackageInstalls()
        ) {
            // The APK is stashed so that onPermissionResult can resume with it after the settings
            // screen returns.
            stagedApkForInstall = apk
            // Shows the ready-to-install state so the user can start the install again.
            _uiState.update { it.copy(readyToInstall = true) }
            val settings = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                .setData(Uri.parse("package:${context.packageName}"))
            // If the intent is dropped, the ready-to-install state still lets the user start again
            // through installStaged.
            _pendingIntent.tryEmit(settings)
            return
        }
        stagedApkForInstall = null
        // Clears the ready-to-install state and any error while installing.
        _uiState.update { it.copy(readyToInstall = false, installing = true, error = null) }
        // The outcome arrives through InstallEventBus.
        viewModelScope.launch { adaptiveInstaller.install(apk, false) }
        // The timer starts after the install is launched. It is cancelled by any outcome from
        // onInstallOutcome or by dismissInstall.
        startInstallFailsafe()
    }

    /**
     * On returning from unknown-sources settings, resume the staged install.
     */
    fun onPermissionResult() {
        val pendingApk = stagedApkForInstall ?: return
        // If the permission is still denied, the APK stays stashed and the ready-to-install state
        // remains, so a later return can try again.
        val granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            context.packageManager.canRequestPackageInstalls()
        if (granted) install(pendingApk)
    }

    // Reports an error if no install outcome arrives in time.
    private fun startInstallFailsafe() {
        // Cancelling first keeps at most one timer running, even if install is called again before
        // an outcome arrives.
        installFailsafeJob?.cancel()
        installFailsafeJob = viewModelScope.launch {
            delay(INSTALL_FAILSAFE_MS)
            // The error is set only if the install is still running after 90,000 ms. An outcome
            // that arrives first has already cleared installing and cancelled this job.
            if (_uiState.value.installing) {
                _uiState.update {
                    it.copy(
                        installing = false,
                        error = context.getString(R.string.update_screen_failsafe_message),
                    )
                }
            }
        }
    }

    fun dismissInstall() {
        installFailsafeJob?.cancel()
        installFailsafeJob = null
        _uiState.update {
            it.copy(version = null, readyToInstall = false, installing = false, error = null)
        }
    }

    private fun onInstallOutcome(event: InstallEventBus.InstallEvent) {
        when (event) {
            // The version card is kept; only the installing flag is cleared.
            is InstallEventBus.InstallEvent.Success -> {
                installFailsafeJob?.cancel()
                installFailsafeJob = null
                _uiState.update { it.copy(installing = false) }
            }
            is InstallEventBus.InstallEvent.Failure -> {
                installFailsafeJob?.cancel()
                installFailsafeJob = null
                _uiState.update { it.copy(installing = false, error = event.message) }
            }
            is InstallEventBus.InstallEvent.PendingUserAction -> {
                installFailsafeJob?.cancel()
                installFailsafeJob = null
                _uiState.update { it.copy(installing = false) }
                // No new failsafe starts here, so installing stays false while the system
                // confirmation screen waits for the user.
                _pendingIntent.tryEmit(event.confirm)
            }
        }
    }

    fun installStaged() {
        // The staged APK is looked up by the version code of the version currently shown.
        val version = _uiState.value.version ?: return
        install(updateRepository.stagedApk(version.versionCode))
    }

    /** Retry after an error. */
    fun retry() = runCheck()

    fun dismiss() {
        // A mandatory update cannot be dismissed, so its version card stays on screen.
        if (!_uiState.value.mandatory) {
            _uiState.update { it.copy(version = null, readyToInstall = false, error = null) }
        }
    }

    override fun onCleared() {
        installFailsafeJob?.cancel()
        // Unregistering is wrapped because it throws if registration in init never succeeded.
        runCatching { connectivityManager?.unregisterNetworkCallback(networkCallback) }
        super.onCleared()
    }

    private companion object {
        const val INSTALL_FAILSAFE_MS = 90_000L
    }
}
