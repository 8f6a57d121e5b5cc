package store.denco.assembler.feature.picking

import android.content.Context
import store.denco.assembler.R

/**
 * Группирует линии по имени, артикулу и месту в строки итога. Факт и потребность —
 * суммы по линиям группы; группа с недостачей, если такой была хоть одна линия.
 */
internal fun summaryItems(
    context: Context,
    lines: List<PickCartLine>,
): List<PickSummaryItem> =
    lines.groupBy { Triple(it.name, it.variant, it.place) }.map { (key, grp) ->
        val (name, variant, place) = key
        // Lines sharing the raw name, article and place merge into one row, with units and need
        // summed. For example, 2+1 units against 3+3 need gives 3 of 6, and one problem line marks
        // the whole group short. The label falls back to the article, then to a fixed no-article
        // string.
        PickSummaryItem(
            lineIds = grp.map { it.lineId },
            label = name.ifBlank { variant.ifBlank { context.getString(R.string.pick_flow_position_no_article) } },
            variant = variant,
            place = place,
            units = grp.sumOf { it.units },
            need = grp.sumOf { it.need },
            short = grp.any { it.outcome in PROBLEM_OUTCOMES },
        )
    }

/** Факт сборки — позиции с положенным (даже если части не хватило). */
internal fun handedItems(
    context: Context,
    state: PickingUiState,
): List<PickSummaryItem> = summaryItems(context, state.walkLines).filter { it.units > 0 }

/** Позиции с недостачей: то, чего на полке не хватило. */
internal fun shortItems(
    context: Context,
    state: PickingUiState,
): List<PickSummaryItem> = summaryItems(context, state.walkLines).filter { it.shortUnits > 0 }

/** Позиции корзины, которые не закрыты или отложены, с ненулевым фактом. */
internal fun unclosedItems(
    context: Context,
    state: PickingUiState,
): List<PickSummaryItem> = summaryItems(
        context,
        state.cartLines.filter { !it.closed || it.outcome == "deferred" },
    ).filter { it.units > 0 }
