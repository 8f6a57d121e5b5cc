/*
 * Renders the batch-removal screens: a lazy list of a pack's batches, and a confirmation sheet for
 * one chosen batch. The list extension reports the tapped batchKey through onSelect and highlights
 * whichever row matches the selectedBatchKey the caller passes back, so selection state is held by
 * the caller. The sheet shows how much of the batch can be removed, breaks the rest down by skip
 * reason, and leaves the decision to onConfirm or onDismiss. Private helpers turn skip reason
 * codes into labels and ISO-like timestamps into short day-and-time text.
 */
package store.denco.assembler.feature.wms.remove

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.data.wms.ReceiptBatchOut
import store.denco.assembler.ui.canon.codeHeroStyle
import store.denco.assembler.ui.component.ActionButton
import store.denco.assembler.ui.component.ActionSpec
import store.denco.assembler.ui.component.DencoEmptyState
import store.denco.assembler.ui.component.DencoListRow
import store.denco.assembler.ui.theme.Dimens

/**
 * Lists the pack's batches as LazyColumn items. Selecting a row only
 * *highlights* it via [onSelect]; nothing is committed inline.
 */
internal fun LazyListScope.removePacks(
    batches: List<ReceiptBatchOut>,
    selectedBatchKey: String?,
    onSelect: (String) -> Unit,
) {
    // An empty list emits a single empty-state item and returns early, so no batch rows are added.
    if (batches.isEmpty()) {
        item(key = "packs-empty") {
            DencoEmptyState(title = stringResource(R.string.empty_all_done))
        }
        return
    }
    // Items are keyed by batchKey, so keys must be unique within the list, because LazyColumn
    // rejects duplicate keys at runtime.
    items(batches.size, key = { batches[it].batchKey }) { index ->
        val batch = batches[index]
        // A row is selected exactly when its key equals selectedBatchKey, so a null selection
        // highlights no row.
        BatchRow(
            batch = batch,
            selected = batch.batchKey == selectedBatchKey,
            onClick = { onSelect(batch.batchKey) },
        )
    }
}

/**
 * Shows who performed the batch, falling back to the string form of performedBy when no name is
 * known, with the owner appended after a dot when present. Below that it shows the removable
 * quantity. Selection only recolors the title to the primary color.
 */
@Composable
private fun BatchRow(
    batch: ReceiptBatchOut,
    selected: Boolean,
    onClick: () -> Unit,
) {
    DencoListRow(
        modifier = Modifier.testTag("batch-row-${batch.batchKey}"),
        onClick = onClick,
        content = {
            val who = batch.performedByName ?: batch.performedBy.toString()
            // Показываем владельца пака (ownerName), если он известен.
            val owner = batch.ownerName?.let { " · $it" } ?: ""
            Text(
                text = who + owner,
                style =
                    if (selected) {
                        MaterialTheme.typography.titleMedium
                            .copy(color = MaterialTheme.colorScheme.primary)
                    } else {
                        MaterialTheme.typography.titleMedium
                    },
            )
            Text(
                text = stringResource(R.string.remove_storno, batch.canRemoveQty),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        },
    )
}

/**
 * Stacks three blocks: a header, a scrollable body with the removable total and the skipped
 * breakdown, and a button row below them.
 */
@Composable
internal fun ConfirmBatchSheet(
    batch: ReceiptBatchOut,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Quantity that stays after removal. For example, qty 10 and canRemoveQty 7 give 3, which
    // shows the skipped section. A result of 0 or less hides that section.
    val skippedQty = batch.qty - batch.canRemoveQty
    Column(Modifier.fillMaxWidth()) {
        // WHAT + WHO + WHEN: title, then owner, performer and time span.
        Column(
            modifier =
                Modifier.padding(
                    horizontal = Dimens.SpaceMd,
                    vertical = Dimens.SpaceSm,
                ),
        ) {
            Text(
                text = stringResource(R.string.remove_confirm_title),
                style = MaterialTheme.typography.titleLarge,
            )
            Text(
                text = buildString {
                    // The owner prefix and its separator are added only when ownerName is
                    // non-null, so the line then starts with the performer.
                    batch.ownerName?.let { append(it).append(" · ") }
                    append(batch.performedByName ?: batch.performedBy.toString())
                    // Both ends of the span go through shortStamp, so the line reads as performer,
                    // start, then an en dash and the end.
                    append(" ").append(shortStamp(batch.startedAt))
                    append(" – ").append(shortStamp(batch.endedAt))
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // weight with fill = false lets the list shrink to its content but never take more than
        // the space left. This keeps the divider and buttons below it on screen while the body
        // scrolls.
        LazyColumn(
            modifier =
                Modifier
                    .weight(1f, fill = false)
                    .padding(horizontal = Dimens.SpaceMd),
        ) {
            // The fixed keys "total" and "skipped-head" differ from every "skip-" prefixed key, so
            // the lazy items stay unique.
            item(key = "total") {
                // Whole-pack quantity alone, big; lines+cells below.
                Text(
                    text = stringResource(R.string.remove_skip_qty, batch.canRemoveQty),
                    style = codeHeroStyle(),
                    modifier = Modifier.testTag("confirm-total"),
                )
                // The format string takes two arguments in order: removable line count, then
                // cells.
                Text(
                    text = stringResource(
                        R.string.remove_confirm_lines,
                        batch.canRemoveLines,
                        batch.cells,
                    ),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    text = stringResource(R.string.remove_confirm_note),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = Dimens.SpaceXs),
                )
            }
            // The heading and the per-reason rows are emitted only together, and only when some
            // quantity is skipped.
            if (skippedQty > 0) {
                item(key = "skipped-head") {
                    // Skipped part is always listed expanded, without an extra tap.
                    Text(
                        text = stringResource(
                            R.string.remove_confirm_skipped,
                            skippedQty,
                        ) + " · " + stringResource(R.string.remove_confirm_skipped_detail),
                        style = MaterialTheme.typography.titleSmall,
                        modifier = Modifier
                            .padding(top = Dimens.SpaceMd, bottom = Dimens.SpaceXs)
                            .testTag("confirm-skipped"),
                    )
                }
                // Each entry of skipped becomes one row keyed by its reason. The row gets no click
                // handler, and its quantity comes from the bucket rather than from skippedQty.
                batch.skipped.forEach { (reason, bucket) ->
                    item(key = "skip-$reason") {
                        DencoListRow(
                            onClick = null,
                            content = {
                                Text(
                                    text = skipReasonLabel(reason),
                                    style = MaterialTheme.typography.bodyLarge,
                                )
                                Text(
                                    text = stringResource(R.string.remove_skip_qty, bucket.qty),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            },
                        )
                    }
                }
            }
        }

        // The divider and buttons sit outside the LazyColumn, so they do not scroll with the body.
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        Row(
            modifier = Modifier.fillMaxWidth().padding(Dimens.SpaceSm),
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
            verticalAlignment = Alignment.Top,
        ) {
            // Back only calls onDismiss, and equal weights give both buttons half the row.
            ActionButton(
                action = ActionSpec(
                    label = stringResource(R.string.action_back),
                    kind = ActionSpec.Kind.Outlined,
                    size = ActionSpec.Size.Glove,
                    onClick = onDismiss,
                ),
                modifier = Modifier.weight(1f),
            )
            // The confirm label repeats canRemoveQty, so the button states the same amount as the
            // hero total above.
            ActionButton(
                action = ActionSpec(
                    label = stringResource(R.string.remove_confirm_do, batch.canRemoveQty),
                    kind = ActionSpec.Kind.Filled,
                    size = ActionSpec.Size.Glove,
                    onClick = onConfirm,
                ),
                modifier = Modifier.weight(1f).testTag("confirm-storno"),
            )
        }
    }
}

/**
 * Maps three known reason codes to localized labels. Any other code is shown raw rather than
 * dropped.
 */
@Composable
private fun skipReasonLabel(reason: String): String =
    when (reason) {
        "reserved" -> stringResource(R.string.remove_skip_reserved)
        "gone" -> stringResource(R.string.remove_skip_gone)
        "already_removed" -> stringResource(R.string.remove_skip_already_removed)
        else -> reason
    }

/** `YYYY-MM-DDThh:mm...` → `DD.MM hh:mm`. */
private fun shortStamp(iso: String): String {
    // The date part must split into exactly three pieces to be reordered into day.month. Otherwise
    // the text before 'T' is shown unchanged.
    val date = iso.substringBefore('T').split('-')
    // Takes at most five characters after the first 'T'. With no 'T' the default makes this empty.
    val time = iso.substringAfter('T', "").take(5)
    val day = if (date.size == 3) "${date[2]}.${date[1]}" else iso.substringBefore('T')
    // trim drops the trailing space left by an empty time. For example, "abc" gives date ["abc"],
    // day "abc" and time "", so the result is "abc".
    return "$day $time".trim()
}
