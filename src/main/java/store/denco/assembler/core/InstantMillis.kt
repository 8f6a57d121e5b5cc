package store.denco.assembler.core

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Разбор ISO-момента из WMS в epoch-ms: сначала формат с таймзоной, затем без неё как UTC.
 * Null — пусто или не разбирается.
 */
fun parseInstantMillis(raw: String?): Long? {
    // Example: "12:30:45.123+03:00" becomes "12:30:45+03:00" before parsing.
    val s = raw?.trim()?.takeIf { it.isNotEmpty() }?.replace(FRACTION, "") ?: return null
    // A string without a zone fails the offset pattern and is then read as UTC.
    return runCatching { offsetFormat().parse(s)?.time }.getOrNull()
        ?: runCatching { utcFormat().parse(s)?.time }.getOrNull()
}

/** «HH:mm» момента из WMS в локали телефона. null — не разбирается. */
fun hhmmLabel(raw: String?): String? = parseInstantMillis(raw)?.let {
    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(it))
}

/** «dd.MM» момента из WMS в локали телефона. null — не разбирается. */
fun ddmmLabel(raw: String?): String? = parseInstantMillis(raw)?.let {
    SimpleDateFormat("dd.MM", Locale.getDefault()).format(Date(it))
}

// Дробная часть секунд убирается перед разбором: шаблоны её не принимают.
private fun offsetFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
/**
 * A fresh formatter on each call, because SimpleDateFormat is not thread-safe.
 */
private fun utcFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
    timeZone = TimeZone.getTimeZone("UTC")
}
private val FRACTION = Regex("""\.\d+""")
