/*
 * Draws the dialog for typing a putaway location by hand. It reads everything it shows from the
 * given UI state and sends each edit, submit and dismiss back to the view model, so it keeps no
 * state of its own. The view model's manualSubmittable flag decides whether the confirm button is
 * enabled. While loading, the text field and the cancel button are disabled.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.feature.wms.WmsPutawayViewModel.UiState
import store.denco.assembler.ui.theme.Dimens

/** 수동 모드 — 적치 위치 직접 입력 다이얼로그. */
@Composable
fun ManualLocationDialog(state: UiState, viewModel: WmsPutawayViewModel) {
    // Tapping outside the dialog or pressing back calls the same dismissManual handler as Cancel.
    // This request has no loading check, so it can still fire while the Cancel button is disabled.
    AlertDialog(
        onDismissRequest = viewModel::dismissManual,
        confirmButton = {
            Button(
                onClick = viewModel::submitManual,
                enabled = state.manualSubmittable,
                modifier = Modifier.heightIn(min = Dimens.targetSecondary),
            ) {
                Text(stringResource(R.string.wms_manual_confirm))
            }
        },
        dismissButton = {
            TextButton(
                onClick = viewModel::dismissManual,
                enabled = !state.loading,
                modifier = Modifier.heightIn(min = Dimens.targetSecondary),
            ) {
                Text(stringResource(R.string.wms_cancel))
            }
        },
        title = {
            Text(
                text = stringResource(R.string.wms_manual_title),
                style = MaterialTheme.typography.headlineSmall,
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs)) {
                // The field is controlled: it shows state.manualLocation, so typed text appears
                // only after setManualLocation updates the state and the dialog recomposes.
                OutlinedTextField(
                    value = state.manualLocation,
                    onValueChange = viewModel::setManualLocation,
                    placeholder = { Text(stringResource(R.string.wms_manual_hint)) },
                    singleLine = true,
                    enabled = !state.loading,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Dimens.targetSecondary),
                )
                // When the state carries an error message, it appears in the error colour below
                // the field. A null error adds nothing, so the column holds only the input.
                state.error?.let { message ->
                    Text(
                        text = message,
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        },
    )
}
