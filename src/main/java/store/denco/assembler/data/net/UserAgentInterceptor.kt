package store.denco.assembler.data.net

import android.os.Build

/**
 * Identifies the app and the device in the User-Agent of a request.
 */
fun deviceUserAgent(): String = formatUserAgent(
    manufacturer = Build.MANUFACTURER,
    model = Build.MODEL,
    androidRelease = Build.VERSION.RELEASE,
    versionName = "2.1.160",
)

/**
 * Pure composer of the User-Agent. Every field is [headerSafe]-sanitized:
 * OkHttp rejects a non-printable User-Agent header, and several of these
 * fields come straight from [android.os.Build] strings the vendor controls.
 */
fun formatUserAgent(
    manufacturer: String?,
    model: String?,
    androidRelease: String?,
    versionName: String?,
): String {
    val device = headerSafe(manufacturer)
    val hardware = headerSafe(model)
    val release = headerSafe(androidRelease)
    // Example: manufacturer "Acme", model "X 1", release "14" and version "2.1.160" give
    // "DENCO-WMS/2.1.160 (Acme X_1; Android 14) okhttp/4.12.0".
    return "DENCO-WMS/${headerSafe(versionName)} ($device $hardware; Android $release) okhttp/4.12.0"
}

/**
 * Coerces [raw] into a printable-ASCII token for the User-Agent: the value is
 * capped at 32 characters, characters outside [A-Za-z0-9.-_] become '_',
 * surrounding '_' are trimmed, and it falls back to "unknown" when empty.
 */
private fun headerSafe(raw: String?): String {
    // The cap applies before mapping and trimming, so the result can be shorter than 32. Non-ASCII
    // letters also become '_'.
    val cleaned = (raw ?: "")
        .take(32)
        .map { c -> if ((c.isLetterOrDigit() && c.code < 128) || c in ".-_") c else '_' }
        .joinToString("")
        .trim('_')
    // A null input, or one made only of replaced characters, ends up here.
    return cleaned.ifEmpty { "unknown" }
}
