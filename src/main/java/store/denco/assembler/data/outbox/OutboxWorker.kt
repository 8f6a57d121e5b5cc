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
import store.denco.assembler.R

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

/**
 * Drains the outbox: one send attempt per sendable row per pass.
 *
 * Order matters only *within* one entity, so a failure on one entity holds
 * back only that entity for the rest of the pass. This is done by tracking a
 * set of deferred entity keys:
 *
 *  * entities are independent of each other, so a failing entity does not hold
 *    back work on any other entity;
 *  * but a later op for an entity that already saw a failure or an unclaimable
 *    op this pass is skipped, so it does not overtake its own earlier one.
 *
 * Returns true if any row was skipped or left for a later pass.
 */
internal suspend fun drainOutbox(
    context: Context,
    outbox: Outbox,
    send: suspend (OutboxRow, OutboxOp) -> SendOutcome,
): Boolean {
    var deferred = false
    // Cooled keys last only for this pass; each call starts with every entity eligible.
    val cooled = mutableSetOf<String>()

    for (row in outbox.sendable()) {
        val key = row.docKey
        // Rows with no docKey are never held back, as there is no entity to keep in order.
        if (key != null && key in cooled) {
            deferred = true
            continue
        }

        val op = outbox.decode(row)
        // An unreadable row is parked for attention without cooling its entity, so later ops for
        // it are still tried.
        if (op == null) {
            outbox.markAttention(row.id, context.getString(R.string.outbox_op_unreadable))
            continue
        }

        if (!outbox.claim(row.id)) {
            // Something else holds the claim, so do not escalate; but the
            // entity must not be overtaken before that send resolves.
            if (key != null) cooled.add(key)
            deferred = true
            continue
        }

        val outcome = try {
            send(row, op)
        } catch (_: Throwable) {
            // A failure mid-send must never strand the claim.
            outbox.release(row.id)
            SendOutcome.Retry
        }
        when (outcome) {
            SendOutcome.Done -> outbox.done(row.id)
            SendOutcome.Retry -> {
                // Hold back later ops for the same entity for this pass.
                outbox.markRetry(row.id, context.getString(R.string.error_no_connection))
                if (key != null) cooled.add(key)
                deferred = true
            }
            // Attention neither cools the entity nor sets the flag, so later ops for that entity
            // still go out this pass.
            SendOutcome.Attention ->
                outbox.markAttention(row.id, context.getString(R.string.outbox_op_rejected))
        }
    }
    return deferred
}
