package store.denco.assembler.data.update

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import store.denco.assembler.feature.update.AdaptiveApkInstaller
import java.util.concurrent.TimeUnit

/**
 * Periodic background OTA check. Runs only when the device is on a network and retries with
 * exponential backoff on failures.
 */
class UpdateWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val updateRepository: UpdateRepository,
    private val adaptiveInstaller: AdaptiveApkInstaller,
) : CoroutineWorker(appContext, params) {

    /**
     * Only Error asks for a retry, which uses the 30-second exponential backoff set in enqueue;
     * Downloading and Downloaded end the run as success.
     */
    override suspend fun doWork(): Result = when (val outcome = updateRepository.checkForUpdate()) {
        UpdateResult.UpToDate -> Result.success()
        is UpdateResult.Error -> Result.retry()
        is UpdateResult.UpdateAvailable -> stageAndMaybeInstall(outcome.version)
        is UpdateResult.Downloading, is UpdateResult.Downloaded -> Result.success()
    }

    /**
     * Downloads the APK if it isn't staged yet, then hands it to the installer when the adaptive
     * installer can install silently. Otherwise the APK just stays staged.
     */
    private suspend fun stageAndMaybeInstall(version: VersionDto): Result {
        // An already staged version skips the download, so later runs reuse it.
        if (!updateRepository.isStaged(version.versionCode)) {
            // Drain the Flow so the download actually runs to completion.
            var staged = false
            updateRepository.downloadApk(version).collect { progress ->
                if (progress is UpdateResult.Downloaded) staged = true
            }
            // The Flow ended without Downloaded, so nothing usable is staged; retrying downloads
            // again.
            if (!staged) return Result.retry()
        }
        // Without silent install the run still succeeds and the staged APK is kept.
        if (adaptiveInstaller.isSilentCapable()) {
            adaptiveInstaller.install(updateRepository.stagedApk(version.versionCode), requireSafeMoment = true)
        }
        return Result.success()
    }

    companion object {
        private const val UNIQUE_NAME = "denco-ota-update-check"
        /**
         * WorkManager's minimum periodic interval is 15 minutes; shorter values are clamped to it.
         */
        private const val INTERVAL_MINUTES = 15L

        fun enqueue(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val request = PeriodicWorkRequestBuilder<UpdateWorker>(INTERVAL_MINUTES, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build()

            // KEEP leaves an existing schedule alone, so repeated calls don't reset the period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                UNIQUE_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request,
            )
        }
    }
}
