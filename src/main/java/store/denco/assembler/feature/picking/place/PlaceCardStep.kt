/*
 * Builds the place card's step caption (a StepSpec with text, tone and optional right-hand count
 * text) from UiState and CardHold. The checks run in a fixed order and the first match wins:
 * loading, failed load, closed, pending writes, then the level-based branches. The dense flag
 * picks short string variants and drops the row-count suffix.
 */
package store.denco.assembler.feature.picking.place

import android.content.Context
import store.denco.assembler.R

/** Подпись шага карточки места по текущему состоянию экрана. */
fun stepSpec(
    context: Context,
    state: UiState,
    dense: Boolean,
    hold: CardHold,
): StepSpec {
    val res = context.resources
    // Пока данные не пришли — только «загрузка».
    if (state.loading && !state.loaded) return StepSpec(context.getString(R.string.pcard_step_loading), StepTone.Normal, null)
    // Not loaded and not loading: shows the outcome text if there is one, otherwise the offline
    // refusal string, in Bad tone.
    if (!state.loaded) return StepSpec(state.outcome?.text ?: context.getString(R.string.rcv_refusal_offline), StepTone.Bad, null)

    // Выдача закрыта — только итоговая подпись.
    if (hold.closedShown) {
        return StepSpec(pickText(context, dense, R.string.pcard_closed_done, R.string.cst_done), StepTone.Ok, null)
    }

    val node = state.levelNode()
    // Without a level node, left is 0, so a missing node reads as nothing left.
    val left = if (node != null) state.leftNow(node) else 0
    // Сколько строк уровня ещё не тронуто.
    val total = if (node != null) state.levelRows(node).count { !it.second.isAttempted } else 0
    // The suffix is added only in non-dense mode and only when the untouched count reaches
    // LONG_LIST. For example, 25 gives " · " plus positions_count(25), while 19 gives "".
    val totalRows = if (!dense && total >= LONG_LIST) " · " + res.getString(R.string.positions_count, total) else ""

    val dock = state.dockRow()
    // With no dock row, need and already both stay 0, so the full and partial branches below are
    // skipped.
    val need = dock?.demand?.qtyRequired ?: 0
    val already = dock?.let { state.pickedOf(it.itemId) } ?: 0
    // Маршрут по коробкам есть, а открытой коробки нет.
    val fullBox = state.boxRoute().isNotEmpty() && state.openBox() == null

    // Отметки ещё записываются.
    if (hold.held.isNotEmpty()) {
        // Pending writes take precedence over the level branches; rightShort leaves out the
        // row-count suffix.
        return StepSpec(
            context.getString(R.string.pcard_step_written), StepTone.Ok,
            right = qtyText(context, left) + totalRows, rightShort = qtyText(context, left),
        )
    }

    // Уровень есть, и по документу есть что выдавать.
    if (node != null && (state.totalLines != 0 || state.demand.isNotEmpty() || state.stock.isNotEmpty())) {
        // The stock branch is checked before the picked amounts. For example, with need 5 and
        // already 3 the caption asks for 2 more, and with already 5 it shows the "all" caption.
        return when {
            // На уровне выдавать нечего — остаток на месте.
            left == 0 && !fullBox && state.openBox() == null -> StepSpec(
                pickText(context, dense, R.string.pcard_step_stock, R.string.pcard_step_stock_short),
                tone = StepTone.Normal,
                right = if (state.stock.size > 0) res.getString(R.string.positions_count, state.stock.size) else null,
            )
            // Строка набрана полностью.
            already > 0 && need > 0 && already >= need -> StepSpec(
                pickText(context, dense, R.string.pcard_step_all, R.string.pcard_step_all_short),
                tone = StepTone.Ok,
                right = qtyText(context, left) + totalRows, rightShort = qtyText(context, left),
            )
            // Частично — сколько ещё взять.
            already > 0 && need > 0 -> StepSpec(
                context.getString(
                    if (dense) R.string.pcard_step_more_short else R.string.pcard_step_more,
                    need - already,
                ),
                tone = StepTone.Normal,
                right = qtyText(context, left) + totalRows, rightShort = qtyText(context, left),
            )
            // Ничего не набрано — ждём скан товара.
            else -> StepSpec(
                context.getString(R.string.pcard_step_scan_item),
                tone = StepTone.Normal,
                right = qtyText(context, left) + totalRows, rightShort = qtyText(context, left),
            )
        }
    }

    // Reached when there is no level node, or when the document has no lines, demand or stock.
    return StepSpec(context.getString(R.string.pcard_empty), StepTone.Normal, null)
}

/**
 * A non-breaking space keeps the number and the units from wrapping apart; for example, 3 becomes
 * "3", a non-breaking space, then pick_qty_units.
 */
private fun qtyText(ctx: android.content.Context, left: Int): String =
    left.toString() + "\u00a0" + ctx.getString(R.string.pick_qty_units)

/**
 * compact selects shortRes, otherwise longRes.
 */
private fun pickText(ctx: android.content.Context, compact: Boolean, longRes: Int, shortRes: Int): String =
    ctx.getString(if (compact) shortRes else longRes)

/**
 * Number of untouched rows at which the count suffix starts to appear.
 */
private const val LONG_LIST = 20
