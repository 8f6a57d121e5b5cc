package store.denco.assembler.core

import android.content.Context
import store.denco.assembler.R
import store.denco.assembler.data.error.OperatorError
import store.denco.assembler.data.wms.WmsResult

/**
 * Maps a WmsResult failure to an [OperatorError]:
 *
 *  - `Offline`     → no connection + its next step
 *  - `Denied`      → the WMS message + the call-supervisor hint, tagged "denied"
 *  - `Conflict`    → the WMS message + the fallback's hint, tagged with the conflict code
 *  - `ServerError`, `Error` → the WMS message + the fallback's hint
 *  - anything else → [fallback]
 */
fun WmsResult.asError(context: Context, fallback: OperatorError): OperatorError =
    when (this) {
        is WmsResult.Offline -> offline(context)
        // a WMS reason that already carries the hint keeps only its head as the message
        is WmsResult.Denied -> message.pairedWith(context.getString(R.string.error_call_supervisor)).copy(code = "denied")
        is WmsResult.Conflict -> message.pairedWith(fallback.next).copy(code = code)
        is WmsResult.ServerError -> message.pairedWith(fallback.next)
        is WmsResult.Error -> message.pairedWith(fallback.next)
        else -> fallback
    }

/**
 * Split a WMS reason at [next]: when the reason contains it and the text before it is not blank,
 * that text becomes the message; otherwise the whole reason is kept. [next] is always the hint.
 */
private fun String.pairedWith(next: String): OperatorError {
    // When next is absent, substringBefore returns the whole string, so the contains check below
    // is what detects the hint.
    val head = substringBefore(next).trim()
    return when {
        // For example, reason "Slot busy. Call supervisor" with next "Call supervisor" gives
        // message "Slot busy.". A reason made only of the hint keeps the whole reason, and so does
        // an empty next, because its head is blank.
        contains(next) && head.isNotBlank() -> OperatorError(what = head, next = next)
        else -> OperatorError(what = this, next = next)
    }
}

/** No connection + its next step. */
private fun offline(context: Context) = OperatorError(
    what = context.getString(R.string.error_no_connection),
    next = context.getString(R.string.error_no_connection_action),
)

/** The same parsed failure as one line, derived from [asError]. */
fun WmsResult.asMessage(context: Context, fallback: OperatorError): String = asError(context, fallback).oneLine()
