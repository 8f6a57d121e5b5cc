package store.denco.assembler.feature.picking

import android.content.Context
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickRowDto

/** Подпись жеста «сообщить об ошибке в ячейке». */
fun flagLabel(context: Context): String = context.getString(R.string.pick_problem_flag_label)

/**
 * Подсказка к [flagLabel]: зависит от того, есть ли ячейка ([FlagPlace])
 * и помечена ли она уже.
 */
fun flagHint(context: Context, place: FlagPlace?, alreadyFlagged: Boolean): String = when {
    // Checked first: with no place, the already-flagged hint is never shown.
    place == null -> context.getString(R.string.pick_problem_flag_hint_no_place)
    alreadyFlagged -> context.getString(R.string.pick_problem_flag_hint_already)
    else -> context.getString(R.string.pick_problem_flag_hint_ready)
}

/**
 * Куда привязать сигнал: к уже взятой полке (у строки есть `placeTaken`) либо
 * к полке строки (`locationId` с `locationCode`, а при пустом коде — `locationLabel`).
 * null — якоря нет.
 */
fun MobilePickRowDto.flagPlace(): FlagPlace? {
    val taken = placeTaken
    // A taken place wins even when the row has its own locationId.
    if (taken != null) return FlagPlace(taken.locationId, taken.code)
    val id = locationId?.takeIf { it.isNotBlank() } ?: return null
    // A blank or missing code falls back to locationLabel as is.
    return FlagPlace(id, locationCode?.takeIf { it.isNotBlank() } ?: locationLabel)
}
