/*
 * Builds the pieces of the inspector pass screen from a place's contents and the available pass
 * actions. It renders goods rows with hairlines between them and a note comparing loaded items
 * with the total. It also maps each action to its label, icon and hint. Move labels depend on the
 * pass level, and the dense flag changes the recount wording.
 */
package store.denco.assembler.feature.inspector

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.CallSplit
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.MoveUp
import androidx.compose.material.icons.outlined.TaskAlt
import androidx.compose.material.icons.outlined.Unarchive
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceContentItemDto
import store.denco.assembler.data.net.dto.PlaceContentsDto
import store.denco.assembler.ui.component.placecard.CardHair
import store.denco.assembler.ui.component.placecard.CardNote

@Composable
private fun passCards(
    list: List<PlaceContentItemDto>,
    dto: PlaceContentsDto,
    callbacks: PassCallbacks,
    node: PassNode,
    cardGroup: ColumnScope,
) {
    with(cardGroup) {
        list.forEachIndexed { i, it ->
            if (i > 0) CardHair()
            // The photo tap sends the item's barcode, or its skuCode when the barcode is null.
            PassGoodsRow(
                item = it,
                // Бронь — только у коробки.
                reserve = boxReserve(dto, it).takeIf { node.level == PassLevel.Box },
                onPhoto = { callbacks.onCode(it.barcode ?: it.skuCode) },
            )
        }
    }
}

@Composable
private fun shownNote(dto: PlaceContentsDto, scope: LazyItemScope) {
    with(scope) {
        // The first number is how many items this dto holds and the second is dto.totalLines, so a
        // partial load can read like 20 of 57.
        CardNote(stringResource(R.string.inspector_shown_of, dto.items.size, dto.totalLines))
    }
}

@Composable
private fun actionLabel(action: PassAction, dense: Boolean): String = stringResource(
    when (action) {
        PassAction.Move -> R.string.inspector_action_move
        PassAction.AddBoxes -> R.string.cm_action_add_boxes
        PassAction.GiveBoxes -> R.string.cm_action_give_boxes
        PassAction.Spread -> R.string.cm_action_spread
        PassAction.Unpack -> R.string.cm_action_unpack
        PassAction.History -> R.string.cm_more_history
        // Dense layouts get the shorter recount label and the others get the place-specific one.
        PassAction.Recount ->
            if (dense) R.string.inspector_action_recount
            else R.string.inspector_action_recount_place
        PassAction.Remove -> R.string.stock_remove_title
    },
)

/**
 * Подпись действия с учётом уровня: «переместить» у паллеты и у коробки
 * подписано по-разному, остальные действия берут подпись из [actionLabel].
 */
@Composable
private fun moveLabel(action: PassAction, level: PassLevel, dense: Boolean): String = when {
    // Move never reaches actionLabel from here. A Pallet level gets the pallet text, and every
    // other level falls to the box text.
    action != PassAction.Move -> actionLabel(action, dense)
    level == PassLevel.Pallet -> stringResource(R.string.cm_action_move_pallet)
    else -> stringResource(R.string.cm_action_move_box)
}

/**
 * Move and AddBoxes both fall to the else branch and share MoveUp, while GiveBoxes and Spread
 * share the split icon.
 */
private fun actionIcon(a: PassAction): ImageVector = when (a) {
    PassAction.GiveBoxes, PassAction.Spread -> Icons.AutoMirrored.Outlined.CallSplit
    PassAction.Unpack -> Icons.Outlined.Unarchive
    PassAction.History -> Icons.Outlined.History
    PassAction.Recount -> Icons.Outlined.TaskAlt
    PassAction.Remove -> Icons.Outlined.Inventory2
    else -> Icons.Outlined.MoveUp
}

/**
 * This when has no else branch, so a new PassAction will not compile until it has a hint here and
 * a label in actionLabel.
 */
@Composable
private fun actionHint(a: PassAction): String = stringResource(
    when (a) {
        PassAction.Move -> R.string.inspector_more_move_hint
        PassAction.AddBoxes -> R.string.inspector_more_add_hint
        PassAction.GiveBoxes -> R.string.inspector_more_give_hint
        PassAction.Spread -> R.string.inspector_more_spread_hint
        PassAction.Unpack -> R.string.inspector_more_unpack_hint
        PassAction.History -> R.string.cm_more_history_hint
        PassAction.Recount -> R.string.inspector_more_recount_hint
        PassAction.Remove -> R.string.inspector_more_remove_hint
    },
)
