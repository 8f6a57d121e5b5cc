/*
 * Turns the PackageInstaller status broadcast into exactly one InstallEventBus event. Success maps
 * to Success, and pending user action maps to PendingUserAction carrying the system's confirm
 * intent. Every other status becomes a Failure with the installer's message, or a fallback string
 * when the message is missing.
 */
package store.denco.assembler.feature.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import store.denco.assembler.R

/** Receives the PackageInstaller session status ([ApkInstaller.ACTION_INSTALL_STATUS]) and hands it to [InstallEventBus]. */
class InstallStatusReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ApkInstaller.ACTION_INSTALL_STATUS) return
        // A missing status extra defaults to STATUS_FAILURE, so it lands in the failure branch.
        val event = when (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
            PackageInstaller.STATUS_SUCCESS -> InstallEventBus.InstallEvent.Success
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // From Android 13 (TIRAMISU) the typed getParcelableExtra is used; older versions
                // only have the deprecated untyped overload.
                val confirm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra(Intent.EXTRA_INTENT)
                }
                // Without a confirm intent there is nothing to show the user, so the status is
                // reported as a failure.
                confirm?.let { InstallEventBus.InstallEvent.PendingUserAction(it) }
                    ?: InstallEventBus.InstallEvent.Failure(context.getString(R.string.update_screen_failsafe_message))
            }
            else -> InstallEventBus.InstallEvent.Failure(
                intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                    ?: context.getString(R.string.update_screen_failsafe_message),
            )
        }
        InstallEventBus.emit(event)
    }
}
