/*
 * Draws the action controls of the pick search screen. These are a full-width primary button that
 * takes or relocates the answered quantity, an optional visible lock reason, a row of two outlined
 * secondary buttons, a narrower "nowhere" button below a divider, and a dialog for choosing a
 * smaller quantity. None of these composables keeps shared state. Every action is passed back
 * through callbacks, and `busy` disables the buttons. `PickSearchTakingOrgans` emits its button,
 * text and row as siblings with no container, so the caller's layout stacks them.
 */
package store.denco.assembler.feature.picking.search

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import store.denco.assembler.R
import store.denco.assembler.ui.component.QuantityStepper
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.PickInk
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Fraction of the parent width given to the nowhere button, matching the two-thirds width in its
 * doc comment; `fillMaxWidth` takes a fraction between 0 and 1.
 */
private const val NOWHERE_WIDTH = 0.6666667f

/** 검색 답을 가져가는 주 동작 버튼과 보조 동작 행. */
@Composable
fun PickSearchTakingOrgans(
    answer: PickSearchAnswer.Taking,
    busy: Boolean,
    onTake: () -> Unit,
    onTakeLess: () -> Unit,
    onLeaveHere: () -> Unit,
    onSkip: () -> Unit,
    /** 가져가기를 막은 사유의 문자열 리소스 — null 이면 막히지 않음. */
    lockedHint: Int? = null,
    /** true 면 보조 동작 행을 숨긴다. */
    notFoundMode: Boolean = false,
) {
    // Elsewhere is a subtype of Taking, so one answer type covers both cases. When it is
    // Elsewhere, the primary button uses partial ink and the relocate label, and the leave-here
    // option may appear.
    val elsewhere = answer is PickSearchAnswer.Elsewhere
    // 잠금이면 버튼이 비활성화되고 막은 사유를 읽어 준다.
    val lockedLabel = lockedHint?.let { stringResource(it) }
    // Checks `lockedHint` rather than `lockedLabel`. Any non-null resource id locks the button,
    // and `busy` locks it too.
    val takeEnabled = !busy && lockedHint == null
    Button(
        onClick = onTake,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = PickSearchDimens.targetAnswer)
            .testTag("pick_search_take")
            .semantics {
                // The content description is replaced only when locked, so a screen reader then
                // hears the lock reason instead of the quantity label. Otherwise the button's text
                // is read.
                if (lockedLabel != null) {
                    contentDescription = lockedLabel
                }
            },
        enabled = takeEnabled,
        shape = RoundedCornerShape(Dimens.radiusMd),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (elsewhere) PickInk.partial else PickInk.done,
            contentColor = PickInk.on,
        ),
    ) {
        // Both labels format `answer.qty` into the string resource. A single line keeps the large
        // title style from wrapping.
        Text(
            if (elsewhere) {
                stringResource(R.string.pick_search_relocate_action, answer.qty)
            } else {
                stringResource(R.string.pick_search_take_action, answer.qty)
            },
            maxLines = 1,
            style = MaterialTheme.typography.titleLarge,
        )
    }
    // The same resolved string is shown as text under the button, so the lock reason is both heard
    // and seen.
    if (lockedLabel != null) {
        // 막은 사유를 눈에 보이게도 표시한다.
        Text(
            lockedLabel,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("pick_search_take_locked"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    // Not-found mode hides only the secondary row. The primary button and any lock text are still
    // drawn.
    if (!notFoundMode) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
    ) {
        // The cast runs only after `elsewhere` is true, because `&&` short-circuits. Leave-here
        // replaces take-less only for an Elsewhere answer with a non-null `locationCode`;
        // otherwise the first slot offers take-less.
        val leaveHere = elsewhere && (answer as PickSearchAnswer.Elsewhere).locationCode != null
        // Both secondary buttons use `weight(1f)`, so they split the row's width equally after the
        // `spaceXs` gap.
        PickSearchSecondaryOrgan(
            label = stringResource(
                if (leaveHere) R.string.pick_search_leave_here else R.string.pick_search_take_less,
            ),
            enabled = !busy,
            onClick = if (leaveHere) onLeaveHere else onTakeLess,
            modifier = Modifier.weight(1f),
        )
        // The second slot always calls `onSkip`, whatever the answer type.
        PickSearchSecondaryOrgan(
            label = stringResource(R.string.stk_other_next),
            enabled = !busy,
            onClick = onSkip,
            modifier = Modifier.weight(1f),
        )
    }
    }
}

/**
 * 창고에 없음 동작 — 구분선 아래에 놓인 2/3 폭의 별개 버튼.
 */
@Composable
fun PickSearchNowhereOrgan(
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The Column's `spaceSm` spacing sits between the divider and the button. The divider's top
    // padding adds the same gap above it.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
    ) {
        HorizontalDivider(
            modifier = Modifier.padding(top = Dimens.spaceSm),
            color = MaterialTheme.colorScheme.outlineVariant,
        )
        Button(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth(NOWHERE_WIDTH)
                .heightIn(min = Dimens.targetMain)
                .testTag("pick_search_nowhere"),
            enabled = enabled,
            shape = RoundedCornerShape(Dimens.radiusMd),
            contentPadding = PaddingValues(
                horizontal = Dimens.spaceXs,
                vertical = Dimens.spaceXxs,
            ),
        ) {
            Text(
                stringResource(R.string.pick_search_nowhere_action),
                style = MaterialTheme.typography.labelLarge,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Outlined button shared by both secondary slots. The caller supplies the width through
 * `modifier`, and the minimum height is the secondary target from `PickSearchDimens`.
 */
@Composable
private fun PickSearchSecondaryOrgan(
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = PickSearchDimens.targetSecondaryOrgan),
        enabled = enabled,
        shape = RoundedCornerShape(Dimens.radiusMd),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        ),
        border = BorderStroke(PrimitiveTokens.spacing05, MaterialTheme.colorScheme.outlineVariant),
        contentPadding = PaddingValues(
            horizontal = Dimens.spaceXs,
            vertical = Dimens.spaceXxs,
        ),
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelLarge,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Dialog that lets the picker take fewer units than the answer offers. It reports the chosen count
 * through `onTakeLess`.
 */
@Composable
fun PickSearchTakeLessDialog(
    answer: PickSearchAnswer.Taking?,
    busy: Boolean,
    onDismiss: () -> Unit,
    onTakeLess: (Int) -> Unit,
) {
    // With no answer, the dialog calls `onDismiss` during composition and draws nothing, so the
    // caller can drop the dialog state.
    if (answer == null) {
        onDismiss()
        return
    }
    // Remembered per `lineId`, so the count resets to the full quantity when a different line
    // arrives. A new answer with the same `lineId` keeps the count already chosen.
    var qty by remember(answer.lineId) { mutableIntStateOf(answer.qty) }
    // Each stepper change is clamped to the range from 1 to `answer.qty`. For example, with qty 5
    // a step to 6 stays 5 and a step to 0 becomes 1. The confirm button closes the dialog first
    // and then reports the current count.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.pick_search_take_less)) },
        text = {
            QuantityStepper(
                quantity = qty,
                enabled = !busy,
                onChange = { qty = it.coerceIn(1, answer.qty) },
            )
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onDismiss()
                    onTakeLess(qty)
                },
                modifier = Modifier.heightIn(min = Dimens.targetMin),
            ) { Text(stringResource(R.string.pick_search_take_action, qty)) }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.heightIn(min = Dimens.targetMin),
            ) { Text(stringResource(R.string.cancel)) }
        },
    )
}
