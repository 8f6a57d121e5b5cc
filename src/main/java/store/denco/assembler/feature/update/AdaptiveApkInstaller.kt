package store.denco.assembler.feature.update

import android.app.admin.DevicePolicyManager
import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Adaptive install router.
 *
 * If this app is the device owner, update APKs are committed silently, but only once
 * [InstallSafeMomentGate] reports a safe moment. On any other device silent install is not
 * possible and the normal one-tap PackageInstaller path is used.
 */
@Singleton
class AdaptiveApkInstaller @Inject constructor(
    @ApplicationContext private val context: Context,
    private val installer: ApkInstaller,
    private val safeMomentGate: InstallSafeMomentGate,
) {
    enum class InstallOutcome {
        /** Committed silently on a Device‑Owner device. */
        SILENT,
        /** Delivered to the one‑tap PackageInstaller confirmation UI. */
        ONE_TAP,
        /** A silent install was due, but the safe‑moment gate is holding it. */
        DEFERRED,
    }

    /**
     * Install [apk]. Silent when this app is Device Owner; one-tap otherwise.
     *
     * @param requireSafeMoment when true (default) a silent install waits until the
     *   safe-moment gate allows it; a one-tap install needs no gating.
     */
    suspend fun install(apk: File, requireSafeMoment: Boolean = true): InstallOutcome {
        return if (isSilentCapable()) {
            // The gate is checked only on the silent path, and requireSafeMoment = false skips it.
            // DEFERRED installs nothing, so the caller must call again later.
            if (requireSafeMoment && !safeMomentGate.isSafeMoment()) {
                InstallOutcome.DEFERRED
            } else {
                installer.commitSession(apk)
                InstallOutcome.SILENT
            }
        } else {
            // This is the same session commit as the silent path; the outcome only records which
            // path was taken.
            installer.install(apk)
            InstallOutcome.ONE_TAP
        }
    }

    /** True only when this app holds Device Owner, i.e. silent install is permitted. */
    fun isSilentCapable(): Boolean {
        // A missing service or one that is not a DevicePolicyManager gives null, which == true
        // turns into false, so the device falls back to one-tap.
        return (context.getSystemService(Context.DEVICE_POLICY_SERVICE) as? DevicePolicyManager)?.let { dpm ->
            dpm.isDeviceOwnerApp(context.packageName)
        } == true
    }
}
