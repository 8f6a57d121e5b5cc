package store.denco.assembler.feature.wms.receive

import android.content.Context
import android.provider.Settings

import java.util.UUID

import store.denco.assembler.data.scan.huNumber

/**
 * Adds [qty] to the row matching [barcode] and [where]; without a match, a new row is
 * prepended when [qty] is positive.
 */
internal fun bump(
    rows: List<PutRow>,
    barcode: String,
    where: String?,
    qty: Int,
    now: Long,
    mark: BoxMark?,
): List<PutRow> {
    val idx = rows.indexOfFirst { it.barcode == barcode && it.where == where }
    // A new row goes first; with no match, zero or negative qty leaves rows unchanged.
    if (idx < 0) return if (qty > 0) listOf(PutRow(barcode, qty, where, now, mark)) + rows else rows
    // Floors at zero but keeps the row: 2 plus -5 gives 0.
    val newQty = (rows[idx].qty + qty).coerceAtLeast(0)
    return rows.toMutableList().also { it[idx] = rows[idx].copy(qty = newQty, atMillis = now, mark = mark) }
}

fun putShort(code: String): String = huNumber(code)

fun putCode(raw: String): String? = ownLabelCode(raw)

/**
 * A failed or blank lookup yields a random UUID, new on each call.
 */
fun stableDeviceId(context: Context): String =
    runCatching {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }.getOrNull()?.ifBlank { null } ?: UUID.randomUUID().toString()
