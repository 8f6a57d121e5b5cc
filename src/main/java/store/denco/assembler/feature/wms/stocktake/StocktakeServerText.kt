/*
 * Turns a raw server rejection into an operator StocktakeMessage. It checks the message for the
 * allocated marker first, then for the lot marker and then the owner marker, both read from string
 * resources. The first marker found wins, and a message with none of them gives null.
 */
package store.denco.assembler.feature.wms.stocktake

import android.content.Context
import store.denco.assembler.R

/**
 * Maps a raw server rejection onto operator-facing words, or null when no
 * known marker is found in it.
 */
fun translateServerRefusal(message: String, allocated: Int, context: Context): StocktakeMessage? =
    when {
        ALLOCATED_MARKER in message -> {
            // Reads the digits just after the marker, so "allocated=7 left" gives 7. With no
            // digits there, the caller's allocated value is used.
            val value = message.substringAfter(ALLOCATED_MARKER).takeWhile { it.isDigit() }
                .toIntOrNull() ?: allocated
            StocktakeMessage(
                text = context.getString(R.string.stocktake_below_allocated, value),
                detail = context.getString(R.string.stocktake_reserve_changed_detail),
            )
        }
        // A quantity right after '(' picks the detail text with that number, so "(12)" gives 12.
        // With no '(' or no digits after it, the generic lot detail is shown.
        context.getString(R.string.protocol_stocktake_lot_marker) in message ->
            StocktakeMessage(
                text = context.getString(R.string.stocktake_refuse_lot),
                detail = message.substringAfter('(', "").takeWhile { it.isDigit() }
                    .toIntOrNull()
                    ?.let {
                        context.getString(
                            R.string.stocktake_lot_correction_with_qty,
                            it,
                        )
                    }
                    ?: context.getString(R.string.stocktake_refuse_lot_detail),
            )
        context.getString(R.string.protocol_stocktake_owner_marker) in message ->
            StocktakeMessage(
                text = context.getString(R.string.stocktake_owner_unknown),
                detail = context.getString(R.string.stocktake_refuse_multi_owner_detail),
            )
        else -> null
    }

private const val ALLOCATED_MARKER = "allocated="
