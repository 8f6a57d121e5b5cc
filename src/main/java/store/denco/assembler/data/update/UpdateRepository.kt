/*
 * Fetches the published version info, decides whether it is newer than the running build, and
 * downloads that APK into the app cache without installing it. checkForUpdate returns a single
 * UpdateResult. downloadApk streams Downloading progress on the IO dispatcher, followed by a
 * Downloaded or Error result. The download goes to a temporary part file, which is checked for
 * full length, ZIP header and embedded version code, then renamed to the stagedApk path. isStaged
 * reuses that path and the same archive version check, so a staged file counts only when its
 * embedded code matches.
 */
package store.denco.assembler.data.update

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import store.denco.assembler.BuildConfig
import store.denco.assembler.R
import store.denco.assembler.data.net.api.PublicUpdateApi
import store.denco.assembler.data.net.httpFailure

@Singleton
class UpdateRepository @Inject constructor(
    private val publicUpdateApi: PublicUpdateApi,
    @ApplicationContext private val context: Context,
) {

    /** Путь к скачанному/скачиваемому файлу обновления. */
    fun stagedApk(versionCode: Int): File = File(context.cacheDir, "update_$versionCode.apk")

    /**
     * Версия внутри файла через PackageManager, БЕЗ установки.
     * Internal var, чтобы её можно было подменить на фиксированное значение.
     */
    internal var archiveVersionCode: (File) -> Long? = { f ->
        context.packageManager.getPackageArchiveInfo(f.path, 0)?.let {
            PackageInfoCompat.getLongVersionCode(it)
        }
    }

    /**
     * Returns true only when the file exists and its embedded code equals versionCode. For
     * example, asking for 42 while update_42.apk holds 41, or cannot be parsed (null), deletes the
     * file and returns false so the caller downloads again.
     */
    fun isStaged(versionCode: Int): Boolean {
        val f = stagedApk(versionCode)
        if (!f.isFile) return false
        val code = archiveVersionCode(f)
        return if (code == versionCode.toLong()) {
            true
        } else {
            f.delete() // битый/устаревший — чистим, скачаем заново
            false
        }
    }

    /**
     * Makes up to NETWORK_RETRIES attempts. An HTTP failure recognised by httpFailure ends at once
     * with an Error, an IOException waits and retries, and any other exception propagates. With 3
     * attempts there are at most two 2-second pauses, none after the last.
     */
    suspend fun checkForUpdate(): UpdateResult {
        repeat(NETWORK_RETRIES) { attempt ->
            try {
                val dto = publicUpdateApi.getVersion()
                // Only a strictly greater server code is an update; an equal or lower code gives
                // UpToDate.
                return if (dto.versionCode > BuildConfig.VERSION_CODE) {
                    UpdateResult.UpdateAvailable(dto)
                } else {
                    UpdateResult.UpToDate
                }
            } catch (e: Throwable) {
                // Checked first so that cancelling the caller is never turned into a retry or an
                // Error.
                if (e is CancellationException) throw e
                if (httpFailure(e) != null) {
                    // Код протокола — ретрай бессмысленен
                    return UpdateResult.Error(
                        context.getString(R.string.repo_update_check_failed)
                    )
                }
                if (e !is IOException) throw e
                // Сеть: кроткий ретрай, потом честная ошибка
                if (attempt < NETWORK_RETRIES - 1) delay(RETRY_DELAY_MS)
            }
        }
        return UpdateResult.Error(context.getString(R.string.repo_update_check_failed))
    }

    /**
     * Скачивает APK в кэш (без установки): пишем во временный файл,
     * затем переименовываем в update_<code>.apk.
     */
    fun downloadApk(version: VersionDto): Flow<UpdateResult> = flow {
        emit(UpdateResult.Downloading(0))
        val target = stagedApk(version.versionCode)
        // Temp в том же каталоге: один том — rename атомарен
        val tmp = File.createTempFile("update_${version.versionCode}_", ".part", context.cacheDir)
        try {
            val body = publicUpdateApi.downloadCurrentApk()
            // A non-positive length is treated as unknown, which switches progress to the -1 value
            // below.
            val total = body.contentLength()
            var received = 0L
            var lastPct = -1
            body.byteStream().use { input ->
                tmp.outputStream().use { output ->
                    val buf = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        val n = input.read(buf)
                        if (n == -1) break
                        output.write(buf, 0, n)
                        received += n
                        if (total > 0L) {
                            // Round down: byte-exact completion maps to 100%,
                            // never showing a premature 100% at quantization seams.
                            val pct = (received * 100L / total).toInt()
                            // Emitting only on change keeps progress to about one event per
                            // percent, however many chunks arrive.
                            if (pct != lastPct) {
                                emit(UpdateResult.Downloading(pct))
                                lastPct = pct
                            }
                        } else {
                            // Прогресс неизвестен — индикация загрузки без процентов
                            emit(UpdateResult.Downloading(-1))
                        }
                    }
                    output.flush()
                }
            }

            // Applies only when the length was known; otherwise the flow goes straight to the
            // header check.
            if (total > 0L && received != total) {
                tmp.delete()
                emit(UpdateResult.Error(context.getString(R.string.repo_update_incomplete)))
                return@flow
            }
            // Each failed check deletes the part file before emitting its Error.
            if (!isApkMagicValid(tmp)) {
                tmp.delete()
                emit(UpdateResult.Error(context.getString(R.string.repo_update_corrupt)))
                return@flow
            }
            // This is the same check isStaged applies, so a file accepted here is later recognised
            // as staged.
            val archiveCode = archiveVersionCode(tmp)
            if (archiveCode != version.versionCode.toLong()) {
                tmp.delete()
                emit(UpdateResult.Error(context.getString(R.string.repo_update_wrong_version)))
                return@flow
            }
            // Старый файл (если остался) сносим, новый появляется атомарно
            target.delete()
            if (!tmp.renameTo(target)) {
                // Thrown inside the try, so the catch below deletes the temp file and reports a
                // download Error.
                throw IOException("rename ${tmp.name}")
            }
            emit(UpdateResult.Downloaded(target, version))
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            // Only HTTP failures and IOExceptions become an Error; other exceptions reach the
            // collector with the temp file left in place.
            if (httpFailure(e) == null && e !is IOException) throw e
            tmp.delete()
            emit(UpdateResult.Error(context.getString(R.string.repo_update_download_error)))
        }
    }.flowOn(Dispatchers.IO)

    private fun isApkMagicValid(file: File): Boolean {
        // Files shorter than the header are rejected without being opened.
        if (!file.isFile || file.length() < ZIP_MAGIC.size) return false
        return try {
            file.inputStream().use { input ->
                val buf = ByteArray(ZIP_MAGIC.size)
                // A single read that returns fewer bytes than the header also counts as invalid.
                input.read(buf) == ZIP_MAGIC.size && buf.contentEquals(ZIP_MAGIC)
            }
        } catch (e: IOException) {
            false
        }
    }

    private companion object {
        /** «PK\u0003\u0004» — ZIP local file header; APK не валиден без него. */
        val ZIP_MAGIC = byteArrayOf(
            0x50,
            0x4B,
            0x03,
            0x04
        )
        const val DEFAULT_BUFFER_SIZE = 8192
        /**
         * Counts all attempts, including the first.
         */
        const val NETWORK_RETRIES = 3
        const val RETRY_DELAY_MS = 2_000L
    }
}
