/*
 * Renders the pallet list of the receive screen: a lazy list of rows, a three-line loading
 * skeleton, or a text placeholder followed by one skeleton line. Three effects share one
 * LazyListState. One returns to the top when the first row's code changes, one returns to the top
 * when the pallet becomes placed, and one animates to the row named by a repeat note. Row content
 * comes from palletListContent.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

private val white: Color = Color.White

@Composable
private fun PalletList(state: ReceiveWorkUiState, list: List<PalletRow>, modifier: Modifier) {
    val pallet = state.pallet
    val listState = rememberLazyListState()

    // Когда меняется первая строка, возвращаемся к началу списка,
    // если пользователь не ушел дальше первых двух строк.
    val firstPalletCode = list.firstOrNull()?.code
    LaunchedEffect(firstPalletCode) {
        // Index 0 or 1 counts as near the top, so a user scrolled to index 5 keeps their position
        // when the list changes.
        if (listState.firstVisibleItemIndex <= 1) {
            listState.scrollToItem(0)
        }
    }

    val pendingPalletCode =
        (state.palletNote as? PalletNote.Repeat)?.code
    // A null pallet counts as not placed.
    val placed = pallet != null && pallet.placed

    // После размещения паллеты показываем начало списка.
    LaunchedEffect(placed) {
        if (placed) {
            listState.scrollToItem(0)
        }
    }

    // Для повторной попытки прокручиваем к паллете, если она вне видимой области.
    LaunchedEffect(state.palletNote) {
        // The effect is keyed only on palletNote, so a change to the list alone does not rerun it.
        // When the note is not a Repeat, the code is null and only a row with a null code could
        // match.
        val palletIdx = list.indexOfFirst { it.code == pendingPalletCode }
        if (palletIdx < 0) return@LaunchedEffect
        val visibleNow = listState.layoutInfo.visibleItemsInfo.any { it.index == palletIdx }
        if (!visibleNow) {
            listState.animateScrollToItem(palletIdx)
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(white)
            .testTag("rcvp-list"),
    ) {
        // The placeholder is null for the list, 0 for the skeleton, or a string resource id. For
        // example, an empty list with a pallet that has not failed and null boxes gives 0. A
        // failed pallet shows the offline text even when boxes is null.
        val placeholder = when {
            list.isNotEmpty() -> null
            pallet == null -> R.string.rcvp_empty_none
            else -> {
                if (pallet.failed) {
                    R.string.rcvp_list_offline
                } else if (pallet.boxes == null) {
                    0 // будет skeleton
                } else {
                    R.string.rcvp_empty_zero
                }
            }
        }
        // Android never gives a valid resource id the value 0, so 0 cannot collide with a string
        // id.
        when (placeholder) {
            null -> LazyColumn(state = listState) {
                palletListContent(
                    placed = placed,
                    list = list,
                    card = pallet,
                    state = state,
                    code = pendingPalletCode,
                    scope = this,
                )
            }

            0 -> Column {
                repeat(3) {
                    SkeletonLine()
                }
            }

            else -> Column {
                Text(
                    stringResource(placeholder),
                    modifier = Modifier.padding(Dimens.spaceMd),
                    color = WarehouseTokens.stockInkSecondary,
                    style = TextStyle(fontSize = 16.sp, lineHeight = 22.sp),
                )
                SkeletonLine()
            }
        }
    }
}
