/*
 * Turns a row's creation time into a localized age in whole minutes, hours or days.
 */
package store.denco.assembler.data.outbox

import android.content.Context
import store.denco.assembler.R

/** Localized age label for a queue row. */
fun ageLabel(
    context: Context,
    createdAt: Long,
    now: Long = System.currentTimeMillis(),
): String {
    // A creation time in the future counts as zero. 150 minutes reach the hours branch as 2.
    val minutes = ((now - createdAt).coerceAtLeast(0) / 60_000L)
    return when {
        minutes < 1 -> context.getString(R.string.outbox_age_less_than_minute)
        minutes < 60 -> context.getString(R.string.outbox_age_minutes, minutes.toInt())
        minutes < 1_440 -> context.getString(R.string.outbox_age_hours, (minutes / 60).toInt())
        else -> context.getString(R.string.outbox_age_days, (minutes / 1_440).toInt())
    }
}
