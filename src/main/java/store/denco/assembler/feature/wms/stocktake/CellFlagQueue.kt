package store.denco.assembler.feature.wms.stocktake

import android.content.Context
import store.denco.assembler.R
import store.denco.assembler.core.parseInstantMillis
import store.denco.assembler.data.wms.CountFlagTaskOut

/** Rows at least a day old are marked stale. */
private const val DAY_MILLIS = 86_400_000L
internal const val FLAG_ROWS_VISIBLE = 3
/** Under an hour reads as "just now". */
private const val HOUR_MILLIS = 3_600_000L

/**
 * [CountFlagTaskOut] rows → the flag strip's display rows. Location-less rows are skipped; blank
 * fields are treated as absent (blank == null). Ordering is the caller's.
 */
internal fun flagRows(
    items: List<CountFlagTaskOut>,
    nowMillis: Long,
    context: Context,
): List<CellFlagRow> = items.mapNotNull { out ->
    val location = out.locationCode?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
    // An unparseable or null time leaves age empty and the row never stale.
    val createdAt = parseInstantMillis(out.createdAt)
    CellFlagRow(
        id = out.id,
        code = location,
        detail = listOfNotNull(
            out.skuCode?.takeIf { it.isNotBlank() },
            out.skuName?.takeIf { it.isNotBlank() },
        ).joinToString(" · "),
        age = createdAt?.let { flagAge(it, nowMillis, context) }.orEmpty(),
        stale = createdAt != null && nowMillis - createdAt >= DAY_MILLIS,
    )
}

/** Coarse age phrase: "just now" under an hour, then hours, "yesterday", then days. */
internal fun flagAge(createdAtMillis: Long, nowMillis: Long, context: Context): String {
    // A createdAt ahead of nowMillis gives a negative difference; clamping to zero makes it read
    // as "just now".
    val age = (nowMillis - createdAtMillis).coerceAtLeast(0L)
    return when {
        age < HOUR_MILLIS -> context.getString(R.string.stocktake_age_just_now)
        // Integer division truncates, so 5,400,000 ms (1.5 h) shows as 1 hour.
        age < DAY_MILLIS -> context.getString(R.string.outbox_age_hours, age / HOUR_MILLIS)
        // From 24 up to 48 hours reads "yesterday"; beyond that days truncate, so 2.5 days shows
        // 2.
        age < 2 * DAY_MILLIS -> context.getString(R.string.stocktake_age_yesterday)
        else -> context.getString(R.string.stocktake_age_days, age / DAY_MILLIS)
    }
}
