/*
 * Collects unsent crash entries from the CrashLogger, maps the newest into DTOs stamped with app
 * version and device info, and posts them through CrashApi. The logger's cutoff is marked sent
 * only after a successful response.
 */
package store.denco.assembler.data.crash

import android.os.Build
import javax.inject.Inject
import javax.inject.Singleton
import store.denco.assembler.BuildConfig
import store.denco.assembler.core.CrashLogger
import store.denco.assembler.data.net.api.CrashApi
import store.denco.assembler.data.net.dto.CrashReportDto
import store.denco.assembler.data.net.dto.CrashReportsRequest

/** Отсылает не больше [MAX_BATCH] последних записей за раз; более старые отбрасываются. */
@Singleton
class CrashUploader @Inject constructor(
    private val crashLogger: CrashLogger,
    private val api: CrashApi,
) {
    /** Пробуем отправить накопленные. При успехе помечаем отправленными; при сбое — оставляем, повторим позже. */
    suspend fun flush() {
        val (items, cutoff) = crashLogger.unsent()
        if (items.isEmpty()) {
            if (cutoff > 0) crashLogger.markSent(cutoff)
            return
        }
        // With 120 unsent items, only the last 50 are posted, but success marks the whole cutoff,
        // so the other 70 are dropped.
        val batch = items.takeLast(MAX_BATCH)

        val body = CrashReportsRequest(
            reports = batch.map { entry ->
                CrashReportDto(
                    tag = entry.tag.take(200),
                    stacktrace = entry.trace.take(MAX_TRACE),
                    occurredAtMs = entry.atMillis,
                    versionCode = BuildConfig.VERSION_CODE,
                    deviceModel = Build.MODEL.take(100),
                    sdkInt = Build.VERSION.SDK_INT,
                )
            },
        )

        // If post throws or the response fails, markSent is skipped.
        val response = api.post(body)
        if (response.isSuccessful) {
            crashLogger.markSent(cutoff)
        }
    }

    private companion object {
        const val MAX_BATCH = 50
        const val MAX_TRACE = 60_000
    }
}
