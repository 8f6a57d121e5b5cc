package store.denco.assembler.feature.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInstaller
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Installs a downloaded APK via [PackageInstaller] sessions.
 *
 * Status comes back through [InstallStatusReceiver] on [ACTION_INSTALL_STATUS].
 */
@Singleton
class ApkInstaller @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /** Install [apk] through a [PackageInstaller] session. */
    suspend fun install(apk: File) {
        commitSession(apk)
    }

    /** Stream [apk] into a fresh [PackageInstaller] session and commit it. */
    suspend fun commitSession(apk: File) {
        // Session I/O runs off the main thread.
        withContext(Dispatchers.IO) {
            val installer = context.packageManager.packageInstaller
            val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
            // The session id is also the PendingIntent request code, so concurrent sessions get
            // distinct status intents rather than FLAG_UPDATE_CURRENT overwriting one shared
            // intent.
            val sessionId = installer.createSession(params)
            installer.openSession(sessionId).use { session ->
                try {
                    apk.inputStream().use { input ->
                        session.openWrite("update.apk", 0L, apk.length()).use { out ->
                            input.copyTo(out)
                            // Flush the written bytes to storage so the session holds the complete APK
                            // before commit.
                            session.fsync(out)
                        }
                    }
                } catch (e: Throwable) {
                    session.abandon()
                    throw e
                }
                // Commit only after the write stream is closed. The result arrives later through
                // the status broadcast, not from this call.
                session.commit(buildStatusIntentSender(sessionId))
            }
        }
    }

    /**
     * The PendingIntent the system invokes with the install status. MUTABLE on S+ because
     * PackageInstaller fills in the status extras.
     */
    private fun buildStatusIntentSender(sessionId: Int): IntentSender {
        val intent = statusIntent(context)
        // From S on, a PendingIntent must state its mutability explicitly. Older releases treat it
        // as mutable by default.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        return PendingIntent.getBroadcast(context, sessionId, intent, flags).intentSender
    }

    companion object {
        /** Action of the install status broadcast. */
        const val ACTION_INSTALL_STATUS = "store.denco.assembler.INSTALL_STATUS"

        /** Build the intent addressed to [InstallStatusReceiver]. */
        fun statusIntent(context: Context): Intent =
            Intent(context, InstallStatusReceiver::class.java).setAction(ACTION_INSTALL_STATUS)
    }
}
