/*
 * Shows the current user's receiving operations for one receipt and lets them undo any operation
 * that is not already undone. The screen collects the view model's state and asks it to load
 * whenever `receiptId` changes. It then shows a loading line, an error with retry, an empty
 * message or a lazy list of rows. Each row sends its operation id to `undo`. The notice and
 * undo-error lines sit above whichever branch is shown, so they stay visible next to the list.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import store.denco.assembler.R
import store.denco.assembler.data.wms.ReceivingOperationRead
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.theme.Dimens

/**
 * Очередь «Мои действия» по приёмке: кладовщик видит свои операции и может отменить
 * ещё не отменённые.
 */
@Composable
fun ReceiveActionsScreen(
    receiptId: String?,
    onClose: () -> Unit,
    viewModel: ReceiveActionsViewModel = hiltViewModel(),
) {
    // Collection runs only while the lifecycle is at least STARTED, so the screen shows no updates
    // while it is in the background.
    val s by viewModel.state.collectAsStateWithLifecycle()
    // This is keyed on `receiptId`, so a new id starts a fresh load, while recomposition alone
    // does not. A null id is passed to `load` unchanged.
    LaunchedEffect(receiptId) { viewModel.load(receiptId) }

    ScreenScaffold(title = stringResource(R.string.rcv_my_actions), onBack = onClose) { padding: PaddingValues ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        ) {
            s.notice?.let { Text(it, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium) }
            s.undoError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }

            when {
                // The branch order matters: loading beats error and error beats empty, so old
                // operations are hidden while a reload runs.
                s.loading -> Text(stringResource(R.string.rcv_loading), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                s.error != null -> {
                    Text(s.error!!, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                    // Retry uses the same `receiptId` as the first load.
                    TextButton(onClick = { viewModel.load(receiptId) }) { Text(stringResource(R.string.action_retry)) }
                }
                s.ops.isEmpty() -> Text(stringResource(R.string.rcv_actions_empty), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs)) {
                    // Stable id keys keep row identity when the list changes after an undo. The
                    // Compose lazy list throws if two operations share an id.
                    items(s.ops, key = { it.id }) { op ->
                        OperationRow(op) { viewModel.undo(op.id) }
                    }
                }
            }
        }
    }
}

@Composable
private fun OperationRow(op: ReceivingOperationRead, onUndo: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.radiusSm),
        color = if (op.isUndone) MaterialTheme.colorScheme.surfaceVariant else MaterialTheme.colorScheme.surfaceContainer,
    ) {
        Row(
            modifier = Modifier.padding(Dimens.spaceSm),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight gives the text all leftover width, so the undo button keeps its natural
            // size at the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    op.summary,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = if (op.isUndone) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
                        textDecoration = if (op.isUndone) TextDecoration.LineThrough else null,
                    ),
                )
                // This keeps the first 16 characters, which for an ISO-8601 timestamp are the
                // date, hours and minutes. Every "T" becomes a space, and a shorter string is kept
                // whole.
                Text(op.createdAt.take(16).replace("T", " "), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            // Undone rows get no button, so one row cannot be undone twice from this screen.
            if (!op.isUndone) {
                TextButton(onClick = onUndo) { Text(stringResource(R.string.rcv_undo)) }
            }
        }
    }
}
