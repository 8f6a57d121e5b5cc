/*
 * Shows a modal dialog that asks the operator why a stock operation should be undone, then passes
 * that reason back to the caller. Preset reason buttons and a free text field both write into one
 * saveable text state, which is keyed to the operation id. The confirm button hands over the
 * current text. While busy is true, every button, the text field and outside or back dismissal are
 * all disabled.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.data.offline.StockOperation
import store.denco.assembler.ui.theme.Dimens

/**
 * Confirm is enabled only when the trimmed reason has at least 3 characters. For example, "  ab "
 * trims to "ab", which has length 2, so confirm stays off. onConfirm receives the untrimmed text.
 * The dialog never closes itself, so the caller decides when to stop showing it.
 */
@Composable
fun UndoReasonDialog(
    target: StockOperation,
    busy: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
    initialReason: String = "",
) {
    // Reason text is reset whenever a different operation is shown.
    var reason by rememberSaveable(target.id) { mutableStateOf(initialReason) }
    // Back presses and taps outside are ignored while busy, so the dialog stays up during a
    // pending operation.
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        confirmButton = {
            Button(
                onClick = { onConfirm(reason) },
                enabled = !busy && reason.trim().length >= 3,
                modifier = Modifier.heightIn(min = Dimens.targetMin),
            ) {
                Text(stringResource(R.string.wms_stock_undo_confirm))
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                enabled = !busy,
                modifier = Modifier.heightIn(min = Dimens.targetMin),
            ) {
                Text(stringResource(R.string.wms_stock_undo_cancel))
            }
        },
        title = { Text(stringResource(R.string.wms_stock_undo_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm)) {
                // The variant is shown in preference to the label whenever it is non-null.
                val label = target.variant ?: target.label
                // The quantity suffix comes from a format resource and is appended directly, with
                // no separator added in code.
                Text(
                    "$label${stringResource(R.string.wms_stock_qty_suffix_dot, target.quantity)}",
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(
                    stringResource(R.string.wms_stock_undo_dialog_hint),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Tapping a preset replaces the whole reason rather than appending to it. All
                // presets are long enough to satisfy the 3-character rule only if their translated
                // strings are.
                undoReasons().forEach { preset ->
                    OutlinedButton(
                        onClick = { reason = preset },
                        enabled = !busy,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = Dimens.targetMin),
                    ) {
                        Text(preset)
                    }
                }
                // After a preset is picked, the operator can still edit its text here. Any edit
                // goes through the same state that the confirm rule checks.
                OutlinedTextField(
                    value = reason,
                    onValueChange = { reason = it },
                    label = { Text(stringResource(R.string.wms_stock_undo_reason)) },
                    enabled = !busy,
                    singleLine = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Dimens.targetSecondary),
                )
            }
        },
    )
}

/** Quick-pick reasons; operator may still edit the text field. */
@Composable
private fun undoReasons(): List<String> = listOf(
    stringResource(R.string.wms_stock_undo_reason_wrong_sku),
    stringResource(R.string.wms_stock_undo_reason_wrong_location),
    stringResource(R.string.wms_stock_undo_reason_wrong_qty),
    stringResource(R.string.wms_stock_undo_reason_duplicate),
)
