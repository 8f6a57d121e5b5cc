/*
 * Shows a modal dialog for one of three inspector write actions: binding stock, moving stock
 * between cells, or placing a container. It turns the entered fields into a call to the matching
 * callback. The form state is the target code, quantity text, source cell and reserved-override
 * flag. It lives in saveable state keyed on the dialog kind, so switching kinds starts the form
 * over. The confirm button is composed only when the inputs pass validation, and every confirm
 * path also calls onDismiss.
 */
package store.denco.assembler.feature.inspector

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens

@Composable
fun InspectorWriteDialog(
    dialog: InspectorDialog,
    state: InspectorUiState,
    onDismiss: () -> Unit,
    onBind: (locationId: String, qty: Int) -> Unit,
    onMove: (from: String, to: String, qty: Int, overrideReserved: Boolean) -> Unit,
    onPlaceContainer: (locationCode: String) -> Unit = {},
    /** Если передан, перемещение уходит сюда вместо onMove. */
    onOpenRemove: ((location: String, reason: String) -> Unit)? = null,
) {
    // None means no dialog is open. Returning here composes nothing, so nothing below ever runs
    // with None.
    if (dialog == InspectorDialog.None) return
    val cells = state.lookup?.cells ?: emptyList()
    // Keyed on dialog, so each dialog kind opens with fresh values. The target starts from
    // state.sessionPlaceCode when it is set, otherwise it is empty.
    var toCode by rememberSaveable(dialog) { mutableStateOf(state.sessionPlaceCode ?: "") }
    var qtyText by rememberSaveable(dialog) { mutableStateOf("1") }
    // The first looked-up cell is the default source. With no cells it stays empty, which keeps
    // the Move confirm hidden.
    var fromId by rememberSaveable(dialog) { mutableStateOf(cells.firstOrNull()?.locationId ?: "") }
    var overrideReserved by rememberSaveable(dialog) { mutableStateOf(false) }
    // Empty or out-of-range text gives 0, which fails the qty > 0 check. For example, "" or
    // "99999999999" both become 0 and hide the confirm button.
    val qty = qtyText.toIntOrNull() ?: 0

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                stringResource(
                    when (dialog) {
                        InspectorDialog.Bind -> R.string.inspector_dialog_bind_title
                        InspectorDialog.Move -> R.string.inspector_dialog_move_title
                        InspectorDialog.Container -> R.string.inspector_dialog_container_title
                        // This branch is unreachable because of the early return, but the when
                        // must still cover every case.
                        InspectorDialog.None -> R.string.inspector_dialog_move_title
                    },
                ),
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSm)) {
                if (dialog == InspectorDialog.Move) {
                    Text(
                        stringResource(R.string.inspector_dialog_from),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // These checkboxes act as a single choice. Tapping any row sets fromId to that
                    // cell, and the new checked value is ignored, so the selected row cannot be
                    // cleared.
                    cells.forEach { c ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(fromId == c.locationId, onCheckedChange = { fromId = c.locationId })
                            Text("${c.locationCode} · ${c.qtyOnHand}")
                        }
                    }
                }
                OutlinedTextField(
                    value = toCode,
                    onValueChange = { toCode = it },
                    label = { Text(stringResource(R.string.inspector_dialog_to)) },
                    placeholder = { Text(stringResource(R.string.inspector_dialog_location)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Container placement takes only a location, so the quantity field is hidden and
                // its value is never validated or sent.
                if (dialog != InspectorDialog.Container) {
                    OutlinedTextField(
                        value = qtyText,
                        onValueChange = { qtyText = it.filter(Char::isDigit) },
                        label = { Text(stringResource(R.string.inspector_dialog_qty)) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // The reserved-override option exists only for Move, and its value reaches onMove
                // alone.
                if (dialog == InspectorDialog.Move) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(overrideReserved, onCheckedChange = { overrideReserved = it })
                        Text(stringResource(R.string.inspector_dialog_move_reserved))
                    }
                }
            }
        },
        confirmButton = {
            val ok = when (dialog) {
                // Bind with target "A1" and quantity 3 passes whatever fromId holds. Move with the
                // same values also needs a non-blank source cell.
                InspectorDialog.Container -> toCode.isNotBlank()
                else -> qty > 0 && toCode.isNotBlank() && (dialog == InspectorDialog.Bind || fromId.isNotBlank())
            }
            if (ok) {
                TextButton(
                    onClick = {
                        when (dialog) {
                            InspectorDialog.Container -> {
                                // The action callback runs first, then the dialog closes.
                                onPlaceContainer(toCode); onDismiss()
                            }
                            InspectorDialog.Bind -> {
                                onBind(toCode, qty); onDismiss()
                            }
                            // При заданном onOpenRemove перемещение становится
                            // изъятием с причиной = куда.
                            else -> {
                                // The dialog closes before onOpenRemove runs. It receives the
                                // source cell id and the typed target, so the quantity and the
                                // override flag are dropped on this path.
                                if (onOpenRemove != null && fromId.isNotBlank()) {
                                    onDismiss(); onOpenRemove(fromId, toCode)
                                } else {
                                    // Without onOpenRemove, all four inputs go to onMove, and then
                                    // the dialog closes.
                                    onMove(fromId, toCode, qty, overrideReserved); onDismiss()
                                }
                            }
                        }
                    },
                ) { Text(stringResource(R.string.common_confirm)) }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}
