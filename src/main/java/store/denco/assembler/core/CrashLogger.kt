package store.denco.assembler.core

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.PrintWriter
import java.io.RandomAccessFile
import java.io.StringWriter
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Запись пойманных исключений в локальный файл files/assembler-crash.log.
 * Ошибки самой записи проглатываются.
 */
@Singleton
class CrashLogger @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val file by lazy { File(context.filesDir, LOG_FILE) }
    private val sentFile by lazy { File(context.filesDir, SENT_FILE) }

    fun log(tag: String, throwable: Throwable) {
        runCatching {
            val trace = StringWriter().also { throwable.printStackTrace(PrintWriter(it)) }
            // Trim before appending, so the new entry survives even when the log has just passed
            // the limit.
            trimIfOversized()
            // This header must stay in step with HEADER, or parse will not split the entries.
            file.appendText("=== $tag @ ${System.currentTimeMillis()} ===\n$trace\n")
            Log.e(TAG, "captured [$tag]", throwable)
        }
    }

    /** Последняя записанная запись (отправленная или нет). Null — записей нет. */
    fun lastEntry(): Entry? = lastEntry(context.filesDir)

    /**
     * Неотправленные записи лога — байты от офсета из [sentFile] до конца — и текущий размер файла,
     * которым потом отмечается отправка. При любой ошибке — пустой список и 0.
     */
    fun unsent(): Pair<List<Entry>, Long> = try {
        val total = file.length()
        // A missing, empty or unreadable marker means nothing is sent yet, so reading starts at
        // byte 0.
        val done = sentFile.takeIf { it.exists() }?.readText()?.trim()?.toLongOrNull() ?: 0L
        // Маркер опережает файл (файл обрезан) → считаем всё неотправленным.
        val from = if (done > total) 0L else done
        val bytes = if (total <= from) ByteArray(0) else RandomAccessFile(file, "r").use { raf ->
            ByteArray((total - from).toInt()).also { raf.seek(from); raf.readFully(it) }
        }
        // Returns the size read here, so markSent with it covers exactly these bytes and no later
        // append.
        parse(String(bytes, Charsets.UTF_8)) to total
    } catch (e: Throwable) {
        emptyList<Entry>() to 0L
    }

    /** Отметить лог до байтового офсета [offset] как отправленный. */
    fun markSent(offset: Long) {
        runCatching {
            sentFile.writeText(offset.toString())
        }
    }

    /** Выше лимита лог очищается целиком, маркер отправки удаляется. */
    private fun trimIfOversized() {
        runCatching {
            // Deleting the marker matters: once the cleared log grows past the old offset, unsent
            // would skip its first entries.
            if (file.exists() && file.length() > MAX_BYTES) {
                file.writeText("")
                sentFile.delete()
            }
        }
    }

    /** Одна запись [log]: тег, момент, стек. */
    data class Entry(val tag: String, val atMillis: Long, val trace: String)

    companion object {
        private const val TAG = "CrashLogger"
        private const val LOG_FILE = "assembler-crash.log"
        /** Байтовый офсет в [LOG_FILE], до которого лог уже отправлен. */
        private const val SENT_FILE = "assembler-crash.sent"
        /** Свыше этого размера лог очищается. */
        private const val MAX_BYTES = 262_144L

        /** `=== <tag> @ <millisSinceEpoch> ===` — граница записи. */
        private val HEADER = Regex("^=== (.*) @ (\\d+) ===\$", RegexOption.MULTILINE)

        /** Самая свежая запись в логе из [filesDir]. Файла нет / ошибка → null. */
        fun lastEntry(filesDir: File): Entry? = runCatching {
            val f = File(filesDir, LOG_FILE)
            if (f.exists()) parse(f.readText()).lastOrNull() else null
        }.getOrNull()

        /**
         * Text before the first header is dropped.
         */
        internal fun parse(text: String): List<Entry> {
            val matches = HEADER.findAll(text).toList()
            return matches.mapIndexed { i, m ->
                val end = matches.getOrNull(i + 1)?.range?.first ?: text.length
                Entry(
                    tag = m.groupValues[1],
                    atMillis = m.groupValues[2].toLong(),
                    trace = text.substring(m.range.last + 1, end).trim(),
                )
            }
        }
    }
}
