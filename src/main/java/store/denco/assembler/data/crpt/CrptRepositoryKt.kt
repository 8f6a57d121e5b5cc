/*
 * Helpers for CrptRepository: message fragments that classify an attach rejection as bad format,
 * and exception-to-Error mapping.
 */
package store.denco.assembler.data.crpt

import android.content.Context
import java.io.IOException
import store.denco.assembler.R

/** Message fragments that mark a rejection as an invalid code format. */
internal fun Context.invalidFormatMarkers(): List<String> = listOf(
    getString(R.string.protocol_crpt_bad_format),
    "invalid",
    getString(R.string.protocol_crpt_bad_format_short),
)

/**
 * IOException subclasses get one generic transport text; others embed e.message, empty when null.
 */
internal fun Context.transportError(e: Throwable): CrptResult = if (e is IOException) {
    CrptResult.Error(getString(R.string.repo_transport_generic))
} else {
    CrptResult.Error(getString(R.string.crpt_error_unexpected, e.message ?: ""))
}
