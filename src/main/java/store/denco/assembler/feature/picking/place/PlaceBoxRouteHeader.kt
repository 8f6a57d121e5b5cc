/*
 * Builds the pallet header text: a title with the last four characters of the pallet code, and a
 * subtitle with the container cell path, item quantity and box count.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource

import java.util.Locale

import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceNodeDto

/** Заголовок паллеты: слово «паллета» и последние 4 символа [tree.code]. */
@Composable
fun palletHeaderTitle(tree: PlaceNodeDto): String =
    stringResource(R.string.rcvb_own_pallet_word) + " …" +
        (tree.code ?: "").takeLast(4)

/**
 * Returns null when the state has no container cell; the box count is dropped on dense layouts or
 * when the full subtitle exceeds the 30-character budget.
 */
@Composable
fun palletHeaderSubtitle(state: UiState, dense: Boolean, boxCount: Int): String? {
    // Dotted cell path becomes dot-separated segments, e.g. "A.01.3" becomes "A · 01 · 3".
    val path = state.containerCell?.split('.')?.joinToString(" · ") ?: return null
    val cell = stringResource(R.string.stk_kind_cell).lowercase(Locale.ROOT)
    val rest = stringResource(R.string.remove_skip_qty, state.summary?.qty ?: 0)
    val boxes = pluralStringResource(R.plurals.pick_place_header_box_count, boxCount, boxCount)
    // The shorter fallback is returned as is, even if it still exceeds the budget.
    return "$cell $path · $boxes · $rest"
        .takeIf { !dense && it.length <= HEADER_SUBTITLE_BUDGET }
        ?: "$cell $path · $rest"
}

/** Максимальная длина полной подписи; длиннее — подпись без числа коробок. */
private const val HEADER_SUBTITLE_BUDGET = 30
