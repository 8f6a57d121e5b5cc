package store.denco.assembler.feature.picking.search

import android.content.Context

import store.denco.assembler.R
import store.denco.assembler.data.outbox.isQueued
import store.denco.assembler.data.wms.WmsResult

/** Исход записи подбора. */
const val OUTCOME_PICKED = "picked"
const val OUTCOME_PARTIAL = "partial"
const val OUTCOME_NOT_FOUND = "not_found"

/**
 * Состояние экрана после записи подбора с учётом её результата.
 */
fun PickSearchUiState.afterWrite(
    target: PickSearchTarget,
    qty: Int,
    outcome: String,
    result: WmsResult,
    context: Context,
): PickSearchUiState {
    val answer = target.answer
    // Worked out before the early returns because the not-found exit and both success branches
    // show the same place line.
    val place = this.placeForConfirm(answer, outcome == OUTCOME_NOT_FOUND)
    val noticePlace = this.noticePlaceLine(context, place)

    // Запись ушла в очередь: только уведомление, счётчики не трогаем.
    if (result.isQueued()) {
        // Checked before PickConfirmed: a queued write leaves counters, lists and recent as they
        // were and clears only the answer.
        return copy(
            answer = null,
            notice = context.getString(R.string.pick_search_queued_notice),
        )
    }

    // Unlike the other exits, this one keeps the answer and notice as they were.
    if (result !is WmsResult.PickConfirmed) {
        // Запись не подтверждена — показываем текст ошибки записи.
        return copy(
            error = result.writeError(context),
        )
    }
    // Lists and notices show the confirmed quantity. The requested qty only picks partial or full,
    // for example qty 2 against answer.qty 5 gives the partial notice.
    val qtyPicked = result.confirm.qtyPicked
    // Товара на месте нет: только уведомление и место.
    if (outcome == OUTCOME_NOT_FOUND)
        return copy(
            answer = null,
            notice = context.getString(R.string.pick_search_nowhere_notice),
            noticePlace = noticePlace,
        )

    // s stays the same object as this only when answer is null, which the final identity check
    // relies on.
    var s = this
    // Tested before the general non-null case so a relocation counts as both taken and moved. With
    // listedAt A1 and place B2 the moved note reads "A1 → B2".
    if (answer is PickSearchAnswer.Elsewhere) {
        // Взято не с указанного места: считается и взятым, и перемещённым.
        s = s.copy(
            taken = s.taken + 1,
            relocated = s.relocated + 1,
            took = s.took + PickSearchEntry(
                answer.productName, context.getString(R.string.remove_skip_qty, qtyPicked),
            ),
            moved = s.moved + PickSearchEntry(
                answer.productName,
                "${answer.listedAt} → ${place.code.orEmpty()}",
            ),
            recent = s.recent.tail(
                answer.productName,
                context.getString(R.string.pick_search_note_relocated, qtyPicked),
                PickSearchRecent.Kind.Moved,
            ),
            notice = context.getString(R.string.pick_search_notice_relocated),
            answer = null,
            noticePlace = noticePlace,
        )
    } else if (answer != null) {
        // Обычное взятие.
        s = s.copy(
            taken = s.taken + 1,
            took = s.took + PickSearchEntry(
                answer.productName, context.getString(R.string.remove_skip_qty, qtyPicked),
            ),
            recent = s.recent.tail(
                answer.productName,
                context.getString(R.string.pick_search_note_took, qtyPicked),
                PickSearchRecent.Kind.Took,
            ),
            notice = if (qty < answer.qty)
                context.getString(R.string.pick_search_notice_took_partial, qtyPicked, answer.qty)
            else context.getString(R.string.pick_search_notice_took_full, qtyPicked),
            answer = null,
            noticePlace = noticePlace,
        )
    }
    // Ответа нет — только сбрасываем ответ.
    if (s === this) s = copy(answer = null)
    return s
}
