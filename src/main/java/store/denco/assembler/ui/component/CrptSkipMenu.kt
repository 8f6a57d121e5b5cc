/*
 * Shows a modal bottom sheet that asks why a marking code is skipped: one row per CrptSkipReason,
 * then a complaint button and a back button. Choosing a row calls onPick with that reason, and the
 * complaint button calls onComplaint. Back, a swipe down or a tap outside all call onDismiss. None
 * of these callbacks hides the sheet by itself; it stays on screen until the caller stops
 * composing it.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens

/**
 * Меню пропуска КМ: причина пропуска ([onPick]) или переход к перемаркировке ([onComplaint]).
 */
@Composable
fun CrptSkipMenu(
    onPick: (CrptSkipReason) -> Unit,
    onComplaint: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Skipping the partial state opens the sheet fully expanded, so all reasons and both buttons
    // are visible at once.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Dimens.spaceLg),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        ) {
            Text(
                stringResource(R.string.crpt_skip_menu_title),
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // Rows follow the declaration order of the enum, so adding or reordering constants
            // changes the menu with no edit here.
            CrptSkipReason.entries.forEach { reason ->
                ListItem(
                    headlineContent = {
                        Text(stringResource(reason.labelRes), style = MaterialTheme.typography.titleMedium)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Dimens.targetPrimary)
                        .clickable { onPick(reason) },
                    trailingContent = {
                        Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, contentDescription = null)
                    },
                )
            }
            // SpaceBetween puts the complaint button at the start edge and back at the end edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                TextButton(
                    onClick = onComplaint,
                    modifier = Modifier.heightIn(min = Dimens.targetSecondary),
                ) { Text(stringResource(R.string.crpt_skip_complaint)) }
                // Back reuses onDismiss, so the caller treats it the same as a swipe or an outside
                // tap.
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.heightIn(min = Dimens.targetSecondary),
                ) { Text(stringResource(R.string.nav_back)) }
            }
        }
    }
}
