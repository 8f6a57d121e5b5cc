/*
 * Shows a bottom sheet of problem reasons and reports the chosen one through onReason, or closes
 * through onDismiss. ProblemMenu keeps two remembered values: whether the sheet is in shortage
 * mode and the count taken so far. A tap on a non-shortage reason reports it at once with null
 * counts. A tap on a shortage reason swaps the list for ShortagePicker. The picker changes the
 * count through StepButton and, on confirm, reports SHORTAGE with the count taken and the needed
 * quantity.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.ReportProblem
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.dencoWarning
import store.denco.assembler.ui.theme.tnum

/**
 * «Есть проблема» — bottom sheet listing problem reasons; a shortage
 * reason flips the sheet into a stepper so the picker can record how
 * many of [maxQty] were actually taken.
 */
@Composable
fun ProblemMenu(
    maxQty: Int,
    onReason: (ProblemReason, Int?, Int?) -> Unit,
    onDismiss: () -> Unit,
) {
    // With skipPartiallyExpanded the sheet opens fully and never stops at a half-height state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Keeps need at least 1, so the range 0..need-1 used below is never empty; for example, maxQty
    // 0 becomes need 1.
    val need = maxQty.coerceAtLeast(1)
    var shortageMode by remember { mutableStateOf(false) }
    // Starts at the largest count that is still a shortage: need 5 starts at 4, and need 1 starts
    // at 0.
    var shortageHave by remember { mutableIntStateOf((need - 1).coerceIn(0, need - 1)) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        tonalElevation = Dimens.elevSheet,
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(Dimens.spaceLg),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Outlined.ReportProblem,
                    contentDescription = null,
                    tint = dencoWarning,
                    modifier = Modifier.size(Dimens.iconStatus),
                )
                Text(
                    stringResource(R.string.problem_menu_title),
                    modifier = Modifier.padding(start = Dimens.spaceSm),
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }
            Text(
                stringResource(R.string.problem_menu_subtitle),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            // Nothing here sets shortageMode back to false, so once it is set only the bottom
            // button or a dismiss leaves the picker, and both close the whole sheet.
            if (shortageMode) {
                ShortagePicker(
                    have = shortageHave,
                    need = need,
                    onChange = { shortageHave = it.coerceIn(0, need - 1) },
                    onConfirm = { onReason(ProblemReason.SHORTAGE, shortageHave, need) },
                )
            } else {
                // Builds one row for each enum entry, in declaration order.
                ProblemReason.entries.forEach { reason ->
                    ListItem(
                        headlineContent = {
                            Text(
                                stringResource(reason.labelRes),
                                style = MaterialTheme.typography.titleMedium,
                            )
                        },
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .heightIn(min = Dimens.targetPrimary)
                                .clickable {
                                    // The reason's shortage flag alone decides whether the tap
                                    // opens the stepper or finishes the choice.
                                    if (reason.shortage) {
                                        shortageMode = true
                                    } else {
                                        // Null counts mark a reason that carries no quantity.
                                        onReason(reason, null, null)
                                    }
                                },
                        trailingContent = {
                            Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, contentDescription = null)
                        },
                    )
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                // Dismisses the whole sheet, not just shortage mode.
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.heightIn(min = Dimens.targetSecondary),
                ) { Text(stringResource(R.string.nav_back)) }
            }
        }
    }
}

/**
 * Emits its children straight into the caller's Column without a layout of its own, so they pick
 * up that Column's spacing and padding.
 */
@Composable
private fun ShortagePicker(
    have: Int,
    need: Int,
    onChange: (Int) -> Unit,
    onConfirm: () -> Unit,
) {
    Text(
        stringResource(R.string.problem_shortage_title),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.onSurface,
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMd),
    ) {
        // Disabled at 0 so the count cannot go negative; with need 1 both step buttons are
        // disabled and the count stays 0.
        StepButton("\u2212", enabled = have > 0) { onChange(have - 1) }
        Text(
            text = stringResource(R.string.pick_ui_outcome_partial, have, need),
            style = MaterialTheme.typography.titleMedium.tnum(),
            color = MaterialTheme.colorScheme.onSurface,
        )
        // Disabled at need-1, matching the clamp in ProblemMenu, so the plus button cannot reach
        // the full quantity.
        StepButton("+", enabled = have < need - 1) { onChange(have + 1) }
    }
    // The confirm button reuses the menu title text as its label.
    Button(
        onClick = onConfirm,
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.targetSecondary),
    ) { Text(stringResource(R.string.problem_menu_title)) }
}

/**
 * A step button in a fixed square that matches the secondary target size.
 */
@Composable
private fun StepButton(
    symbol: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // The size call fixes width and height, and heightIn repeats the same minimum height.
    TextButton(
        onClick = onClick,
        enabled = enabled,
        modifier =
            Modifier
                .size(Dimens.targetSecondary)
                .heightIn(min = Dimens.targetSecondary),
    ) {
        Text(symbol, style = MaterialTheme.typography.headlineSmall)
    }
}
