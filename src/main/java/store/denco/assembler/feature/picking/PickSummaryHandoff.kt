/*
 * Builds the rows of the picking summary receipt and the small pieces of text around it from a
 * PickingUiState. summaryReceipt picks a head row from the handoff state: Done, Queued, Refused or
 * Nothing, or, when it is null, whether handoffOpId is set. It then adds a shortage row and a cart
 * row. Handed and short positions come from regrouping walkLines through summaryItems.
 * handedHeader follows the same split of states as the head row. The formatters choose word forms
 * through plural, which implements one/few/many selection by the last digits of the count.
 */
package store.denco.assembler.feature.picking

import android.content.Context
import store.denco.assembler.R

/**
 * Строки квитка итога под конкретный [PickHandoff]: передача, недостача и то,
 * что осталось в корзине.
 */
internal fun summaryReceipt(
    context: Context,
    state: PickingUiState,
): List<ReceiptLine> {
    // Each of these two calls regroups walkLines by name, variant and place on its own, so both
    // lists count grouped positions, not raw lines.
    val handed = handedItems(context, state)
    val short = shortItems(context, state)
    // Raw unit total over all walk lines, used as the head figure when the handoff was refused or
    // is still pending.
    val walkUnits = state.walkLines.sumOf { it.units }
    // A handoff has been started (an operation id exists) but has no result yet; this decides both
    // the pending head row and the reserve row below.
    val reserved = state.handoff == null && state.handoffOpId != null
    val head =
        when (val h = state.handoff) {
            is PickHandoff.Done ->
                ReceiptLine(
                    ReceiptTone.Done,
                    context.getString(R.string.pick_receipt_handed),
                    sub =
                        positions(context, handed.size),
                    units = h.units,
                )
            is PickHandoff.Queued ->
                ReceiptLine(
                    ReceiptTone.Attention,
                    context.getString(R.string.pick_receipt_handed),
                    sub =
                        context.getString(R.string.pick_receipt_queued_sub),
                    units = h.units,
                )
            PickHandoff.Refused ->
                ReceiptLine(
                    ReceiptTone.Error,
                    context.getString(R.string.pick_receipt_refused),
                    sub =
                        context.getString(R.string.pick_receipt_refused_sub),
                    units = walkUnits,
                )
            // Nothing carries no unit figure, so the row shows title and sub only.
            PickHandoff.Nothing ->
                ReceiptLine(
                    ReceiptTone.Info,
                    context.getString(R.string.pick_receipt_nothing),
                    sub =
                        context.getString(R.string.pick_receipt_nothing_sub),
                    units = null,
                )
            null ->
                if (reserved) {
                    ReceiptLine(
                        ReceiptTone.Pending,
                        context.getString(R.string.pick_receipt_handing),
                        sub =
                            context.getString(R.string.pick_receipt_handing_sub),
                        units = walkUnits,
                    )
                } else {
                    // With no handoff started, the head is a progress headline of picked units
                    // from rows against progress.total, with no sub or units.
                    ReceiptLine(
                        ReceiptTone.Info,
                        summaryHeadline(context, state.rows.sumOf { it.pickedUnits() }, state.progress.total),
                        sub = null,
                        units = null,
                    )
                }
        }
    // Shortage row per handoff state; null means no row.
    val shortLine =
        when (state.handoff) {
            is PickHandoff.Done ->
                if (short.isNotEmpty()) {
                    // Units are the sum of shortUnits over short groups. For example, groups with
                    // need 5 and units 3, and need 2 and units 0, give 2 + 2 = 4 units and a sub
                    // of 2 positions.
                    ReceiptLine(
                        ReceiptTone.Problem,
                        context.getString(R.string.pick_receipt_short_done),
                        sub = positions(context, short.size),
                        units = short.sumOf { it.shortUnits },
                    )
                } else {
                    ReceiptLine(
                        ReceiptTone.Clean,
                        context.getString(R.string.pick_receipt_short_none),
                        sub =
                            context.getString(R.string.pick_receipt_short_none_sub),
                        units = null,
                    )
                }
            is PickHandoff.Queued ->
                if (short.isNotEmpty()) {
                    // While queued, the shortage count goes into the sub text as a number plus
                    // agreed word, and no units are shown.
                    ReceiptLine(
                        ReceiptTone.Attention,
                        context.getString(R.string.pick_receipt_short_queued),
                        sub =
                            context.getString(
                                R.string.pick_receipt_short_queued_sub,
                                short.size,
                                positionsWord(context, short.size),
                            ),
                        units = null,
                    )
                } else {
                    ReceiptLine(
                        ReceiptTone.Clean,
                        context.getString(R.string.pick_receipt_short_none),
                        sub =
                            context.getString(R.string.pick_receipt_short_none_sub),
                        units = null,
                    )
                }
            // A refused or empty handoff gets no shortage row.
            PickHandoff.Refused ->
                null
            PickHandoff.Nothing ->
                null
            null ->
                if (reserved) {
                    // Only in the reserved state: a Reserve-toned row with empty title and no sub
                    // or units.
                    ReceiptLine(ReceiptTone.Reserve, "", sub = null, units = null)
                } else {
                    null
                }
        }
    // Zero or negative unclosed units produce no cart row.
    val cart = state.unclosedUnits.takeIf { it > 0 }
    val cartLine =
        cart?.let {
            ReceiptLine(
                ReceiptTone.Cart,
                context.getString(R.string.pick_receipt_cart),
                sub =
                    context.getString(R.string.pick_receipt_cart_sub),
                units = it,
            )
        }
    // Order is head, shortage, cart; nulls are dropped, and head is never null, so the result has
    // one to three rows.
    return listOfNotNull(head, shortLine, cartLine)
}

/** Заголовок журнала передачи; null, когда показывать нечего. */
internal fun handedHeader(
    context: Context,
    state: PickingUiState,
): String? =
    when (state.handoff) {
        is PickHandoff.Done, is PickHandoff.Queued -> context.getString(R.string.pick_receipt_handed)
        PickHandoff.Refused -> context.getString(R.string.pick_receipt_refused_header)
        // With no result yet, a header appears only if a handoff operation id exists, matching the
        // reserved check in summaryReceipt.
        null -> context.getString(R.string.pick_receipt_handing_header).takeIf { state.handoffOpId != null }
        PickHandoff.Nothing -> null
    }

/** Недостача считается записанной, когда передача завершена ([PickHandoff.Done]). */
internal fun shortRecorded(state: PickingUiState): Boolean = state.handoff is PickHandoff.Done

/** Слово «позиция» в форме, согласованной с [n]. */
internal fun positionsWord(
    context: Context,
    n: Int,
): String =
    plural(
        n,
        context.getString(R.string.pick_summary_word_item_one),
        context.getString(R.string.pick_summary_word_item_few),
        context.getString(R.string.pick_summary_word_item_many),
    )

/** «N позиций». */
internal fun positions(
    context: Context,
    n: Int,
): String = context.getString(R.string.pick_list_header_compact, n, positionsWord(context, n))

/**
 * Count of lines followed by the word form that plural selects for that count.
 */
internal fun asideText(
    context: Context,
    lines: Int,
): String =
    context.getString(
        R.string.pick_summary_aside,
        lines,
        plural(
            lines,
            context.getString(R.string.pick_summary_word_line_one),
            context.getString(R.string.pick_place_word_lines_one),
            context.getString(R.string.pick_place_word_lines_other),
        ),
    )

/**
 * Uses an Android plurals resource, passing n both as the quantity and as the format argument.
 */
internal fun units(
    context: Context,
    n: Int,
): String = context.resources.getQuantityString(R.plurals.units_pieces, n, n)

/**
 * Fills the headline format with done and total, in that order.
 */
internal fun summaryHeadline(
    context: Context,
    done: Int,
    total: Int,
): String = context.getString(R.string.pick_summary_headline, done, total)

/** Сколько остановок и стеллажей осталось впереди. */
internal fun aheadText(
    context: Context,
    stopsLeft: Int,
    racksLeft: Int,
): String =
    context.getString(
        R.string.pick_summary_ahead,
        stopsLeft,
        plural(
            stopsLeft,
            context.getString(R.string.pick_flow_word_stops_one),
            context.getString(R.string.pick_flow_word_stops_few),
            context.getString(R.string.pick_flow_word_stops_many),
        ),
        racksLeft,
        plural(
            racksLeft,
            context.getString(R.string.pick_summary_word_rack_one),
            context.getString(R.string.pick_summary_word_rack_few),
            context.getString(R.string.pick_summary_word_rack_few),
        ),
    )

/** Русская форма множественного числа: one (1, 21…), few (2–4, 22–24…), many (остальное, 11–14). */
internal fun plural(
    n: Int,
    one: String,
    few: String,
    many: String,
): String {
    // Teens are checked first because 11–14 end in 1–4 yet take the many form. For example, 112
    // gives 12, so many; 21 gives 21, so it falls through to the last digit.
    if (n % 100 in 11..14) return many
    // Kotlin % keeps the sign, so a negative n gives a remainder of 0 or below and always lands in
    // many.
    return when (n % 10) {
        1 -> one
        2, 3, 4 -> few
        else -> many
    }
}
