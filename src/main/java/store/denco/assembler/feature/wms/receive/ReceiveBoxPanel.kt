/*
 * Builds the bottom action bar of the box receiving screen from the current receive state.
 * BoxPanel picks at most two actions by walking a fixed priority order: the own box verdict first,
 * then the rebind question, a rejected plate, a stopping error, a held box, a repeated plate and
 * finally all boxes accepted. It lays them out beside KeySquare using PanelButton, and each click
 * goes straight to a view model method or to onDone. PanelButton measures every word of its label
 * and shrinks the text through scaled so the widest word fits, within the bounds set by the two
 * constants.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.rcvSurface2
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Lowest allowed scale for a button label: with the 16sp base style, a label never shrinks below
 * 11sp (16 × 0.6875).
 */
private const val HARD_MIN_LABEL_K = 0.6875f

/**
 * Only 96% of the button's content width counts as usable when the scale is computed, so a word
 * exactly as wide as the button is still shrunk slightly.
 */
private const val FIT_SLACK = 0.96f

/**
 * The bottom panel of a box receiving screen: the key square (opens [BoxSheet.Finder]) plus one or
 * two equal-width buttons chosen from the current state. The first act is drawn outlined, the
 * second filled. [viewModel] drives every act; [onDone] is used only once all boxes are accepted.
 *
 * In the compact layout the key square is hidden while two acts stand side by side (or a rebind
 * question is open), and button subtitles are dropped.
 */
@Composable
internal fun BoxPanel(
        state: ReceiveWorkUiState,
        viewModel: ReceiveWorkViewModel,
        onDone: () -> Unit,
) {
    // This is non-null only while the open question is BoxBoundElsewhere; it feeds both the rebind
    // actions and the dualRow decision.
    val elsewhere = state.question as? Question.BoxBoundElsewhere
    val plate = state.plate
    // The first matching branch wins, and the pair holds the outlined act first and the filled act
    // second. All ownBox branches come before the rest, so while ownBox is set, an open question,
    // error or held box never changes the buttons.
    val acts = run {
        val own = state.ownBox
        when {
            // With a null ownBox, the safe call yields null, which never equals NO_COMPOSITION, so
            // control falls through to the later branches.
            own?.verdict == OwnBoxVerdict.NO_COMPOSITION ->
                    Pair(
                            Act(
                                    stringResource(R.string.rcvb_set_aside),
                                    null,
                                    viewModel::dismissOwnBox,
                            ),
                            Act(
                                    stringResource(R.string.rcvb_own_count_action),
                                    null,
                                    viewModel::startCounting,
                            ),
                    )
            // While counting, only the filled slot can hold an act, and its label depends on
            // whether the card is a pallet. With countedQty 0, takeIf gives null, so both slots
            // are empty.
            own != null && own.verdict == OwnBoxVerdict.COUNTING ->
                    Pair(
                            null,
                            // Finishing an empty count is not offered.
                            Act(
                                    stringResource(
                                            if (own.card.isPallet)
                                                    R.string.rcvb_counting_done_pallet
                                            else R.string.rcvb_counting_done
                                    ),
                                    null,
                                    viewModel::finishCounting,
                            ).takeIf { own.countedQty > 0 },
                    )
            // An accepted pallet that lists boxes (boxesCount > 0) reports its mismatch through
            // palletMismatch. This branch must stay above the next one, which catches the
            // remaining accepted pallets.
            own != null && own.verdict == OwnBoxVerdict.ACCEPTED && own.card.isPallet &&
                    own.card.boxesCount > 0 ->
                    Pair(
                            Act(
                                    stringResource(R.string.rcvb_pallet_mismatch),
                                    stringResource(R.string.rcvb_pallet_mismatch_sub),
                                    viewModel::palletMismatch,
                            ),
                            null,
                    )
            // An accepted pallet with no listed boxes shows the same label but a different
            // subtitle and calls palletMismatchCount instead.
            own != null && own.verdict == OwnBoxVerdict.ACCEPTED && own.card.isPallet ->
                    Pair(
                            Act(
                                    stringResource(R.string.rcvb_pallet_mismatch),
                                    stringResource(R.string.rcvb_pallet_mismatch_count_sub),
                                    viewModel::palletMismatchCount,
                            ),
                            null,
                    )
            // Accepted non-pallet own boxes and repeated own boxes get a single filled Next act,
            // which dismisses the own box.
            own?.verdict == OwnBoxVerdict.ACCEPTED || own?.verdict == OwnBoxVerdict.REPEAT ->
                    Pair(
                            null,
                            Act(
                                    stringResource(R.string.stk_other_next),
                                    stringResource(R.string.rcvb_own_next_sub),
                                    viewModel::dismissOwnBox,
                            ),
                    )
            // Any other own box verdict falls back to a single filled set-aside act.
            own != null ->
                    Pair(
                            null,
                            Act(
                                    stringResource(R.string.rcvb_set_aside),
                                    null,
                                    viewModel::dismissOwnBox,
                            ),
                    )
            // The outlined act moves the box to the other location, and the filled act keeps it
            // where it is. When holder or its handling unit code is null, orEmpty hands the format
            // an empty argument rather than null.
            elsewhere != null ->
                    Pair(
                            Act(
                                    stringResource(
                                            R.string.rcvb_move_to,
                                            ourBoxText(elsewhere.where)
                                    ),
                                    null,
                                    viewModel::confirmRebind,
                            ),
                            Act(
                                    stringResource(
                                            R.string.rcvb_keep_in,
                                            elsewhere.holder
                                                    ?.handlingUnitCode
                                                    ?.let(::ourBoxText)
                                                    .orEmpty()
                                    ),
                                    null,
                                    viewModel::setAside,
                            ),
                    )
            // A rejected plate is dismissed through boxDismiss, not dismissOwnBox.
            plate?.verdict == BoxVerdict.REJECTED ->
                    Pair(
                            null,
                            Act(stringResource(R.string.rcvb_set_aside), null, viewModel::boxDismiss),
                    )
            // A stopping error is acknowledged with Ok, which clears it.
            state.error != null && state.stop ->
                    Pair(
                            null,
                            Act(
                                    stringResource(R.string.wms_stock_action_ok),
                                    null,
                                    viewModel::clearError,
                            ),
                    )
            // A held box can only be marked damaged.
            state.held != null ->
                    Pair(
                            Act(
                                    stringResource(R.string.rcvb_damaged),
                                    stringResource(R.string.rcvb_damaged_sub),
                                    viewModel::markBoxDamaged,
                            ),
                            null,
                    )
            // A repeated plate offers only the outlined act, which sends the box to another place.
            plate?.verdict == BoxVerdict.REPEAT ->
                    Pair(
                            Act(stringResource(R.string.rcvb_to_other), null, viewModel::boxToOther),
                            null,
                    )
            // A null or empty boxes list never reaches Done, and a single box without acceptedAt
            // also keeps it hidden.
            state.boxes?.isNotEmpty() == true && state.boxes.all { it.acceptedAt != null } ->
                    Pair(
                            null,
                            Act(
                                    stringResource(R.string.remark_state_done_title),
                                    null,
                                    onDone,
                            ),
                    )
            else -> Pair(null, null)
        }
    }

    // dualRow is true in the compact layout when a rebind question is open, even if an own box
    // branch chose the acts, or when both slots are filled.
    val compact = boxCompact()
    val dualRow = compact && (elsewhere != null || (acts.first != null && acts.second != null))
    Column(
            modifier =
                    Modifier.fillMaxWidth()
                            .testTag("rcvb-panel")
                            .background(Color.White)
    ) {
        HorizontalDivider(color = WarehouseTokens.stockBorder)
        Row(
                modifier =
                        Modifier.fillMaxWidth()
                                .heightIn(min = Dimens.rcvBoxPanel)
                                .padding(Dimens.spaceMd),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                verticalAlignment = Alignment.CenterVertically
        ) {
            // Hiding the key square leaves the whole row width to the two buttons.
            if (!dualRow) {
                KeySquare(onClick = { viewModel.openBoxSheet(BoxSheet.Finder(false)) })
            }
            // A weighted spacer stands in for a missing first act, so a lone second act keeps its
            // half of the row on the right instead of stretching.
            if (acts.first == null) {
                Spacer(Modifier.weight(1f))
            } else {
                PanelButton(
                        label = acts.first!!.label,
                        sub = if (compact) null else acts.first!!.sub,
                        primary = false,
                        onClick = acts.first!!.onClick
                )
            }
            // The second slot is always drawn as a filled button.
            if (acts.second != null) {
                PanelButton(
                        label = acts.second!!.label,
                        sub = if (compact) null else acts.second!!.sub,
                        primary = true,
                        onClick = acts.second!!.onClick
                )
            } else if (!compact) {
                // Outside compact mode, this spacer keeps a lone first act at half width. In
                // compact mode no spacer is added, so a lone first act stretches across the rest
                // of the row.
                Spacer(Modifier.weight(1f))
            }
        }
    }
}

/** The left finder square; its label serves only as the content description. */
@Composable
internal fun KeySquare(onClick: () -> Unit) {
    // The string is read here, in composable scope, because stringResource cannot be called inside
    // the non-composable semantics block.
    val label = stringResource(R.string.rcvb_find)
    // The empty content lambda means the square shows only its shape and colour; screen readers
    // get the label through contentDescription.
    Surface(
            onClick = onClick,
            modifier = Modifier.size(Dimens.rcvBoxKey).semantics { contentDescription = label },
            shape = RoundedCornerShape(Dimens.rcvBoxRadius),
            color = rcvSurface2
    ) {}
}

/**
 * One equal-width bottom button. The label is scaled down, no lower than [HARD_MIN_LABEL_K], so
 * that its widest word fits the button width; each word is measured separately. Labels with
 * spaces may wrap to two lines.
 */
@Composable
internal fun RowScope.PanelButton(
        label: String,
        sub: String?,
        primary: Boolean,
        onClick: () -> Unit,
        modifier: Modifier = Modifier.weight(1f),
        enabled: Boolean = true,
) {
    // The horizontal padding adds two spacing tokens; it reduces the width that BoxWithConstraints
    // later reports to the label.
    val contentPadding =
            PaddingValues(
                    horizontal = Dimens.spaceXxs + Dimens.spaceXxxs,
                    vertical = Dimens.spaceXxs
            )
    // Both the filled and the outlined variants share this content, so label sizing behaves the
    // same in either.
    val content: @Composable RowScope.() -> Unit = {
        BoxWithConstraints {
            val measurer = rememberTextMeasurer()
            val base =
                    TextStyle(
                            fontSize = 16.sp,
                            fontWeight = FontWeight.W600,
                            lineHeight = 20.sp
                    )
            // The subtitle style is never scaled; only the label shrinks.
            val subBase =
                    TextStyle(
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W400,
                            lineHeight = 20.sp
                    )
            // Each space-separated word is measured at the unscaled 16sp style, and only the
            // widest one matters. For an empty label, the single empty word measures 0, the
            // division gives infinity, and the clamp returns 1.
            val widest = label.split(' ').maxOf { measurer.measure(it, base).size.width }.toFloat()
            // Both widths are in pixels, so k is unitless. For example, with maxWidth 200 and a
            // widest word of 240, 200 × 0.96 / 240 = 0.8, so the label becomes 12.8sp. A widest
            // word of 400 gives 0.48, which is clamped to 0.6875.
            val k =
                    (constraints.maxWidth * FIT_SLACK / widest).coerceIn(
                            HARD_MIN_LABEL_K,
                            1f
                    )
            // Single-word labels stay on one line.
            val softWrap = ' ' in label
            Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Scaling guarantees only that the widest word fits on a line; a long label can
                // still need more than the two lines allowed.
                Text(
                        text = label,
                        maxLines = if (softWrap) 2 else 1,
                        softWrap = softWrap,
                        textAlign = TextAlign.Center,
                        style = base.scaled(k)
                )
                if (sub != null) {
                    Text(text = sub, textAlign = TextAlign.Center, style = subBase)
                }
            }
        }
    }
    // Only the filled variant passes enabled through and defines disabled colours.
    if (primary) {
        Button(
                onClick = onClick,
                modifier = modifier.heightIn(min = Dimens.rcvBoxKey),
                enabled = enabled,
                shape = RoundedCornerShape(Dimens.rcvBoxRadius),
                colors =
                        ButtonDefaults.buttonColors(
                                containerColor = WarehouseTokens.stockAccent,
                                contentColor = Color.White,
                                disabledContainerColor = WarehouseTokens.stockSpotlight,
                                disabledContentColor = WarehouseTokens.stockIdleInk
                        ),
                contentPadding = contentPadding,
                content = content
        )
    } else {
        // The outlined variant draws its border in the same colour as its text.
        OutlinedButton(
                onClick = onClick,
                modifier = modifier.heightIn(min = Dimens.rcvBoxKey),
                shape = RoundedCornerShape(Dimens.rcvBoxRadius),
                colors =
                        ButtonDefaults.outlinedButtonColors(
                                containerColor = Color.White,
                                contentColor = WarehouseTokens.stockAccentText
                        ),
                border = BorderStroke(Dimens.rcvBoxOutline, WarehouseTokens.stockAccentText),
                contentPadding = contentPadding,
                content = content
        )
    }
}

/**
 * Scales fontSize and lineHeight together so line spacing stays in proportion: k = 0.8 turns
 * 16sp/20sp into 12.8sp/16sp. With k of 1 or more, the original style is returned unchanged.
 */
private fun TextStyle.scaled(k: Float): TextStyle =
        if (k >= 1f) this else copy(fontSize = fontSize * k, lineHeight = lineHeight * k)
