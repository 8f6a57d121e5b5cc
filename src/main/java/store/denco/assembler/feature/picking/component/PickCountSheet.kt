/*
 * Shows a sheet for choosing how many units of a pick row to take, and reports the count through
 * onDone. If pack options and a pack size are both given, a pack prompt appears first. Choosing
 * "other" in the prompt switches to a quantity pad. The byHand flag adds a warning and changes the
 * pad's confirm label.
 */
package store.denco.assembler.feature.picking.component

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.ui.theme.PickInk

/**
 * Test tag on the manual-confirm warning text, so UI tests can find it.
 */
const val COUNT_SHEET_WARNING_TAG = "pick_count_warning"

/**
 * required defaults to max + picked: with max 4 and picked 2, the header reads as needing 6 units.
 */
@Composable
fun PickCountSheet(
    row: MobilePickRowDto,
    max: Int,
    onDone: (Int) -> Unit,
    onDismiss: () -> Unit,
    packSize: Int? = null,
    options: List<Int> = emptyList(),
    min: Int = 1,
    picked: Int = 0,
    required: Int = max + picked,
    byHand: Boolean = false,
) {
    // The pack prompt is shown first whenever pack options are available.
    val packOpen = rememberSaveable(row.skuId, options.size) { mutableStateOf(options.isNotEmpty()) }

    val ctx = LocalContext.current
    PickSheetScaffold(
        row = row,
        fact = stringResource(R.string.pick_ui_need_units, required),
        onDismiss = onDismiss,
        scrollable = true,
    ) {
        // A pack prompt needs both open state and a pack size. With options but a null packSize,
        // the pad shows straight away.
        if (packOpen.value && packSize != null) {
            PickPackPrompt(
                packSize = packSize,
                options = options,
                onPick = onDone,
                onOther = { packOpen.value = false },
            )
        } else {
            if (byHand) {
                Text(
                    text = stringResource(R.string.pick_confirm_manual_warning),
                    style = MaterialTheme.typography.bodyMedium,
                    color = PickInk.partial,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.testTag(COUNT_SHEET_WARNING_TAG),
                )
            }
            // The pad starts at one pack, capped at max. With packSize 12 and max 5 it starts at
            // 5; with no pack size it starts at 0.
            val boxes = if (packSize != null) packSize.coerceAtMost(max) else 0
            PickQuantityPad(
                max = max,
                initial = boxes,
                onDone = onDone,
                stats = quantityStats(ctx, required, picked),
                min = min,
                doneLabel = if (byHand) {
                    stringResource(R.string.pick_confirm_manual)
                } else {
                    stringResource(R.string.pick_ui_pad_done)
                },
            ) { qty ->
                val warn = packMismatchLabel(ctx, packSize, qty)
                // The slot gets the quantity from the pad. A note appears only when
                // packMismatchLabel returns non-null for that pack size and quantity.
                if (warn != null) {
                    Text(
                        text = warn,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
