package store.denco.assembler.data.outbox

import android.content.Context

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import java.util.concurrent.TimeUnit

import store.denco.assembler.data.crash.CrashUploader

/**
 * Фоновый разгон очереди через [drainOutbox]: отправляет накопленные операции без открытия приложения.
 *
 * Прогон ждёт появления сети ([NetworkType.CONNECTED]).
 */
class OutboxWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val outbox: Outbox,
    private val sender: OutboxSender,
    private val crashUploader: CrashUploader,
) : CoroutineWorker(appContext, params) {
    /**
     * Never returns failure, so this unique work keeps retrying until the queue drains.
     */
    override suspend fun doWork(): Result {
        // Сначала отправляем crash-отчёты; ошибка отправки не мешает разгону очереди.
        runCatching { crashUploader.flush() }
        val pending = drainOutbox(applicationContext, outbox, sender::send)
        // Остались «ждать сеть» — просим еще раз с экспоненциальной паузой; пусто — успех.
        return if (pending) Result.retry() else Result.success()
    }

    companion object {
        /** Имя уникального прогона: enqueueUnique = один прогон на всех, KEEP не плодит очередь. */
        private const val UNIQUE_NAME = "denco-wms-outbox"
        /**
         * WorkManager doubles this delay on each retry: about 30 s, 60 s, 120 s, up to its
         * five-hour cap.
         */
        private const val BACKOFF_SECONDS = 30L

        /**
         * Поставить фоновый разгон очереди.
         *
         * [immediate] — заменить ожидающую работу (REPLACE) вместо сохранения существующей (KEEP).
         */
        fun enqueueDrain(context: Context, immediate: Boolean = false) {
            // The network constraint also applies to retries, so each retry waits for connectivity
            // before running.
            val request = OneTimeWorkRequest.Builder(OutboxWorker::class.java)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, BACKOFF_SECONDS, TimeUnit.SECONDS)
                .build()
            // KEEP drops this request while a drain with the same name is enqueued or running;
            // REPLACE cancels that one and runs this request.
            WorkManager.getInstance(context).enqueueUniqueWork(
                UNIQUE_NAME,
                if (immediate) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP,
                request,
            )
        }
    }
}
