/*
 * Turns the receiving screen's UI state into one status banner (a Band) for the pallet receiving
 * flow. band() checks the state in a fixed priority order: first an open other-pallet question,
 * then errors, the repeat note, placement progress, a held box with no holder and a load failure,
 * and last the idle prompts. Which idle prompt shows depends on whether there is a pallet, how
 * many boxes are packed and whether it has a location. bandLoud builds white-on-colour banners for
 * events, and bandIdle builds neutral white banners for routine prompts. band reads string
 * resources, so it can only run inside composition.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.CropFree
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.SyncAlt
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.theme.rcvPlateElsewhere
import store.denco.assembler.ui.theme.rcvPlateError
import store.denco.assembler.ui.theme.rcvPlateHand
import store.denco.assembler.ui.theme.rcvPlateOk
import store.denco.assembler.ui.theme.rcvPlateRepeat
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

private val white = Color.White

/**
 * Баннер текущего состояния приёмки паллеты: цвет, иконка, крупная строка и (опц.) подробность.
 * Если открыт вопрос [OnOtherPallet], баннер показывает, где уже лежит короб.
 */
@Composable
private fun band(state: ReceiveWorkUiState): Band {
    val pallet = state.pallet
    val question = state.question
    // A safe cast, so any other question type yields null here and falls through to the later
    // branches.
    val otherPallet = question as? OnOtherPallet
    val error = state.error
    // The first matching branch wins, so order decides what the operator sees: a stopping error
    // hides the placed and placing banners, and a held box hides a load failure.
    return when {
        // If palletCode is null, the text gets an empty code. The detail joins the box's short
        // code and, when a location exists, its address words with " · ", then appends ". " and
        // the nothing-done sentence.
        otherPallet != null -> bandLoud(
            color = rcvPlateElsewhere,
            icon = Icons.AutoMirrored.Outlined.HelpOutline,
            text = stringResource(R.string.rcvp_s_other, otherPallet.palletCode?.let(::shortHu).orEmpty()),
            detail = listOfNotNull(
                shortHu(huCode(otherPallet.box.barcode)),
                otherPallet.location?.let { stringResource(R.string.rcvp_s_other_at, addressWords(it)) },
            ).joinToString(" · ") + ". " + stringResource(R.string.rcvp_s_nothing),
        )
        // Ошибка с остановкой — громкий баннер; иначе мягкое предупреждение.
        error != null && state.stop -> bandLoud(rcvPlateError, Icons.Outlined.ErrorOutline, error)
        // A non-stopping error uses the attention container and ink colours instead of white on
        // colour.
        error != null -> Band(
            WarehouseTokens.stockAttentionContainer,
            WarehouseTokens.stockAttentionInk,
            Icons.Outlined.WarningAmber,
            WarehouseTokens.stockAttentionInk,
            error,
        )
        state.palletNote is PalletNote.Repeat -> bandLoud(
            rcvPlateRepeat,
            Icons.Outlined.SyncAlt,
            stringResource(R.string.rcv_unit_on_pallet, shortHu((state.palletNote as PalletNote.Repeat).code)),
            stringResource(R.string.rcvp_s_repeat_detail),
        )
        // Checked before placing, so a pallet flagged as both shows the placed banner.
        // state.packed is passed as both the plural quantity and the format argument.
        pallet?.placed == true -> bandLoud(
            rcvPlateOk,
            Icons.Outlined.Check,
            stringResource(R.string.rcvp_s_placed, codeTail(pallet.code), ruPluralStringResource(R.plurals.cm_boxes, state.packed, state.packed), pallet.location?.let(::addressWords).orEmpty()),
            stringResource(R.string.rcvp_s_placed_detail),
        )
        pallet?.placing == true -> bandLoud(rcvPlateHand, Icons.Outlined.Place, stringResource(R.string.rcvp_s_place))
        state.held != null && state.holder == null -> bandLoud(
            rcvPlateHand,
            Icons.Outlined.Inventory2,
            stringResource(R.string.rcvp_s_box_hand),
            stringResource(R.string.rcvp_s_box_hand_detail),
        )
        pallet?.failed == true -> bandLoud(
            rcvPlateError,
            Icons.Outlined.CloudOff,
            stringResource(R.string.rcvp_s_loaderr),
            stringResource(R.string.rcvp_s_loaderr_detail),
        )
        // pallet is a local val, so each later branch smart-casts it to non-null. The idle prompts
        // then step through scan pallet, scan boxes, next and located.
        pallet == null -> bandIdle(stringResource(R.string.rcvp_s_scan_pallet))
        state.packed == 0 -> bandIdle(stringResource(R.string.rcvp_s_scan_boxes))
        pallet.location == null -> bandIdle(stringResource(R.string.rcvp_s_next))
        else -> bandIdle(stringResource(R.string.rcvp_s_located))
    }
}

/**
 * The ink and the icon tint are both white, and detail is null unless given.
 */
private fun bandLoud(
    color: Color,
    icon: ImageVector,
    text: String,
    detail: String? = null,
) = Band(color, white, icon, white, text, detail)

/**
 * Neutral white container with the scan-frame icon, and no detail argument.
 */
private fun bandIdle(text: String) = Band(
    container = white,
    ink = WarehouseTokens.stockInk,
    icon = Icons.Outlined.CropFree,
    iconTint = WarehouseTokens.stockAccentText,
    text = text,
)
