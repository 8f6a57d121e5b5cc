/*
 * Shows a modal bottom sheet with a title above one full-width button per DiscrepancyReason and
 * passes the tapped reason to the caller. Tapping a button calls onSelect and then onDismiss.
 * Swiping the sheet away or tapping outside it calls only onDismiss. The caller decides when the
 * sheet is shown, since it is visible whenever this function is composed.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import store.denco.assembler.ui.theme.Dimens

@Composable
fun AdjustReasonSheet(
    title: String,
    onSelect: (DiscrepancyReason) -> Unit,
    onDismiss: () -> Unit
) {
    // Opens the sheet straight to full height, with no half-expanded stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(
            modifier = Modifier.padding(bottom = Dimens.SpaceLg),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                modifier = Modifier.padding(horizontal = Dimens.SpaceMd, vertical = Dimens.SpaceSm),
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.W600)
            )
            // Buttons follow the enum's declaration order, so a new entry gets a button here
            // automatically.
            DiscrepancyReason.entries.forEach { reason ->
                TextButton(
                    onClick = { onSelect(reason); onDismiss() },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.SpaceXs)
                ) { Text(stringResource(reason.labelRes), modifier = Modifier.fillMaxWidth()) }
            }
        }
    }
}
