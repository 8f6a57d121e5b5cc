/*
 * Shows the queue of offline operations waiting in an outbox, one card per row. Above the cards it
 * gives a summary of how many rows wait versus need attention, and how long the oldest has waited.
 * Rows come from the view model's items flow, collected with lifecycle awareness. Per-row retry
 * and discard go to the model by row id, while the bottom button asks OutboxWorker to drain the
 * queue. Only rows flagged needsAttention get their own buttons, and discard first opens a
 * confirmation dialog whose open flag lives inside each card.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import store.denco.assembler.R
import store.denco.assembler.data.outbox.ageLabel
import store.denco.assembler.data.outbox.OutboxRow
import store.denco.assembler.data.outbox.OutboxWorker
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.theme.Dimens

/**
 * One formatter shared by every card, giving day and month followed by 24-hour time with the
 * Russian locale.
 */
private val TIME_FORMAT = SimpleDateFormat("dd.MM HH:mm", Locale("ru"))

/** Экран очереди офлайн-операций. Каждая запись очереди — отдельной карточкой. */
@Composable
fun PendingOperationsScreen(
    onClose: () -> Unit,
    model: WmsPendingViewModel = hiltViewModel(),
) {
    val items by model.items.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Counts rows not flagged needsAttention; the count drives both the bottom button and the
    // summary. For example, 5 rows with 2 flagged give waiting 3 here and attention 2 at the
    // summary.
    val waiting = items.count { !it.needsAttention }

    // The thumb zone is null whenever waiting is 0, so the drain button disappears for an empty
    // queue and when every row needs attention.
    ScreenScaffold(
        title = stringResource(R.string.wms_pending_title),
        onBack = onClose,
        thumbZone = if (waiting > 0) {
            {
                // Schedules a drain of the whole outbox instead of retrying rows one by one;
                // flagged rows are retried only through their own card button.
                Button(
                    onClick = { OutboxWorker.enqueueDrain(context, immediate = true) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Dimens.TargetSecondary),
                ) {
                    Text(stringResource(R.string.wms_pending_retry_all))
                }
            }
        } else {
            null
        },
    ) { inner ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .padding(Dimens.SpaceMd)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSm),
        ) {
            // This branch also keeps minOf below from running on an empty list, where it would
            // throw NoSuchElementException.
            if (items.isEmpty()) {
                Text(
                    text = stringResource(R.string.wms_pending_all_sent),
                    style = MaterialTheme.typography.titleMedium,
                )
            } else {
                val attention = items.size - waiting
                Text(
                    text = stringResource(R.string.wms_pending_summary, waiting, attention),
                    style = MaterialTheme.typography.titleMedium,
                )
                // The smallest createdAt is the oldest row, and its timestamp is turned into a
                // human age by ageLabel.
                val oldest = items.minOf { it.createdAt }
                Text(
                    text = stringResource(
                        R.string.wms_pending_oldest_waits,
                        ageLabel(context, oldest),
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Each card's callbacks capture that row's id, so retry and discard act on the row
                // the user tapped.
                items.forEach { row ->
                    PendingCard(
                        row = row,
                        onRetry = { model.retry(row.id) },
                        onDiscard = { model.discard(row.id) },
                    )
                }
            }
        }
    }
}

@Composable
private fun PendingCard(
    row: OutboxRow,
    onRetry: () -> Unit,
    onDiscard: () -> Unit,
) {
    // Local to this card: it turns on from the discard button and turns off on confirm, cancel or
    // outside dismissal.
    var confirmDiscard by remember { mutableStateOf(false) }
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.SpaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXxs),
        ) {
            Text(row.label, style = MaterialTheme.typography.titleMedium)
            // The attempts suffix is added only when attempts is above 0, so a row never tried
            // shows just its creation time.
            Text(
                text = TIME_FORMAT.format(Date(row.createdAt)) +
                    if (row.attempts > 0) {
                        stringResource(R.string.wms_pending_attempts_suffix, row.attempts)
                    } else {
                        ""
                    },
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Flagged rows show lastError in the error colour, or a generic attention text when it
            // is null. Only these rows get retry and discard buttons; other rows show lastError or
            // a waiting text in muted colour.
            if (row.needsAttention) {
                Text(
                    text = row.lastError ?: stringResource(R.string.wms_pending_needs_attention),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.error,
                )
                OutlinedButton(
                    onClick = onRetry,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Dimens.TargetSecondary),
                ) {
                    Text(stringResource(R.string.wms_pending_retry))
                }
                // Discard does not act at once; it only opens the confirmation dialog below.
                TextButton(
                    onClick = { confirmDiscard = true },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Dimens.TargetSecondary),
                ) {
                    Text(stringResource(R.string.wms_pending_discard))
                }
            } else {
                Text(
                    text = row.lastError ?: stringResource(R.string.wms_pending_waiting),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
    // The dialog is emitted after the Card in the same composable. Confirm closes it before
    // calling onDiscard, and the body names the row by its label.
    if (confirmDiscard) {
        AlertDialog(
            onDismissRequest = { confirmDiscard = false },
            confirmButton = {
                TextButton(
                    onClick = { confirmDiscard = false; onDiscard() },
                    modifier = Modifier.heightIn(min = Dimens.TargetSecondary),
                ) {
                    Text(stringResource(R.string.common_discard))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { confirmDiscard = false },
                    modifier = Modifier.heightIn(min = Dimens.TargetSecondary),
                ) {
                    Text(stringResource(R.string.common_cancel))
                }
            },
            title = { Text(stringResource(R.string.wms_pending_discard)) },
            text = {
                Text(stringResource(R.string.wms_pending_discard_body, row.label))
            },
        )
    }
}
