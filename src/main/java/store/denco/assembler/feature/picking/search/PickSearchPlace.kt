package store.denco.assembler.feature.picking.search

import android.content.Context
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.ScanAlternativeDto
import store.denco.assembler.data.net.dto.ScanCellDto
import store.denco.assembler.data.net.dto.ScanHistoryEntryDto
import store.denco.assembler.data.net.dto.ScanLookupDto

/**
 * <b>Куда фиксировать положил.</b>
 * Приоритет: якорь сцены, если он несёт место → ячейка, выбранная экраном → место ответа
 * (только когда есть и код, и id) → «не знаю», если место неизвестно или событие
 * терминальное → нет (фиксировать нечего).
 */
fun PickSearchUiState.placeForConfirm(
    answer: PickSearchAnswer.Taking?,
    terminal: Boolean = false,
): PickConfirmPlace {
    // An anchor wins only when it carries a place; an anchor without one falls through to the
    // chosen cell.
    anchor?.takeIf { it.carries }?.let {
        return PickConfirmPlace(it.code, it.locationId, it.handlingUnitId, entry = it.entry)
    }
    // A cell picked on screen never carries a handling unit id, and its entry is always "manual".
    chosenCell?.let { return PickConfirmPlace(it.code, it.locationId, entry = "manual") }
    // The answer's code counts only together with its id; a code without an id falls through to
    // the last step.
    answer?.locationCode?.takeIf { answer.locationId != null }?.let {
        return PickConfirmPlace(it, answer.locationId, answer.handlingUnitId)
    }
    // A terminal event yields an "unknown" place even when placeUnknown is false; None means
    // nothing to record.
    return if (placeUnknown || terminal) PickConfirmPlace(entry = "unknown") else PickConfirmPlace.None
}

/**
 * Строка «место» для нотиса по ячейке фиксации: код — когда он есть,
 * «ячейка неизвестна» — для фиксации с entry "unknown", и прочерк в остальных случаях.
 */
fun PickSearchUiState.noticePlaceLine(context: Context, place: PickConfirmPlace): String =
    when {
        // The code check comes first, so a place with both a code and entry "unknown" prints the
        // code.
        place.code != null -> context.getString(R.string.pick_search_notice_place, place.code)
        place.entry == "unknown" -> context.getString(R.string.pick_search_notice_place_unknown)
        else -> context.getString(R.string.pick_search_notice_place_none)
    }

/**
 * Маппинг ответа в ячейки. В NF-сцене подсказки = альтернативы в порядке ответа,
 * иначе — ячейки, отсортированные по остатку по убыванию. Ячейки без кода
 * отбрасываются; пустые имена и id превращаются в null.
 */
fun ScanLookupDto.searchCells(notFoundMode: Boolean = false): List<PickSearchCell> =
    if (notFoundMode) {
        // Alternatives keep response order, and isBuffer is filled only in this branch.
        alternatives.filter { it.locationCode.isNotBlank() }.map {
            PickSearchCell(
                code = it.locationCode,
                warehouseName = it.warehouseName?.takeIf(String::isNotBlank),
                ownerName = it.ownerName?.takeIf(String::isNotBlank),
                qtyAvailable = it.qtyAvailable,
                recentlyEmpty = it.recentlyEmpty,
                locationId = it.locationId?.takeIf(String::isNotBlank),
                isBuffer = it.isBuffer,
            )
        }
    } else {
        // sortedByDescending is stable, so cells with equal qtyAvailable keep response order.
        cells.filter { it.locationCode.isNotBlank() }
            .sortedByDescending { it.qtyAvailable }
            .map {
                PickSearchCell(
                    code = it.locationCode,
                    warehouseName = it.warehouseName?.takeIf(String::isNotBlank),
                    ownerName = it.ownerName?.takeIf(String::isNotBlank),
                    qtyAvailable = it.qtyAvailable,
                    recentlyEmpty = it.recentlyEmpty,
                    locationId = it.locationId?.takeIf(String::isNotBlank),
                )
            }
    }

/** Недавно тронутые ячейки — из этого же ответа. */
fun ScanLookupDto.searchHistory(): List<PickSearchHistoryEntry> =
    history.filter { it.locationCode.isNotBlank() }.map {
        PickSearchHistoryEntry(it.locationCode, it.lastDate, it.action)
    }

/**
 * Подсказка, почему кнопка «Положил» недоступна. Только в NF-сцене, пока ячейка не
 * названа и место не помечено неизвестным. null — строку не печатаем.
 */
fun PickSearchUiState.takeLockedHint(answer: PickSearchAnswer.Taking?): Int? =
    when {
        !notFoundMode || placeNamed || placeUnknown -> null
        // Order matters: having scanned something beats having cells to pick from.
        scanned > 0 -> R.string.pick_search_take_locked_seen
        answer?.cells?.isNotEmpty() == true -> R.string.pick_search_take_locked_pick
        else -> R.string.pick_search_take_locked_scan
    }
