package store.denco.assembler.feature.picking.component

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import store.denco.assembler.R
import store.denco.assembler.data.scan.ScanOrigin
import store.denco.assembler.feature.picking.PickFeel
import store.denco.assembler.feature.picking.rememberPickHaptics
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum

// ─── Pack sizing ───
/** Size of a single pack key. */
private val PACK_KEY = Dimens.keyPad

/**
 * The pack buttons to offer, or an empty list when none should be shown at all —
 * [packSize] <= 1 or null, a [remaining] smaller than one pack, an [answered] prompt,
 * or a [ScanOrigin.ScanBulk] entry.
 *
 * Otherwise `×1` and `×N`, plus `×2N` when [remaining] covers two whole packs.
 */
internal fun packOptions(
    packSize: Int?,
    remaining: Int,
    origin: ScanOrigin = ScanOrigin.Scan,
    answered: Boolean = false,
): List<Int> = when {
    // A missing size or a size of 1 offers no keys at all, so a size of 1 never shows ×1 twice.
    packSize == null || packSize <= 1 -> emptyList()
    // fewer than one whole pack left: nothing to ask
    remaining < packSize -> emptyList()
    // Once the prompt is answered, it yields no keys even when size and remaining would allow
    // them.
    answered -> emptyList()
    // Bulk scan entries never get pack keys, whatever the size or remaining count.
    origin == ScanOrigin.ScanBulk -> emptyList()
    // The ×2N key needs two whole packs: size 6 with 12 remaining gives [1, 6, 12], while 11
    // remaining gives only [1, 6].
    packSize * 2 <= remaining -> listOf(1, packSize, packSize * 2)
    else -> listOf(1, packSize)
}

/** Label echoing an answered pack prompt; null when nothing was answered or
 *  [packSize] is not a real pack.
 */
internal fun packEchoLabel(context: Context, packSize: Int?, answered: Boolean): String? =
    if (answered && packSize != null && packSize > 1) {
        // Reached only for an answered prompt with a real pack of more than one.
        context.getString(R.string.pick_ui_pack_counting, packSize)
    } else {
        null
    }

/** Hint shown when a typed count [taken] is at least one but below a whole pack;
 *  null otherwise, nothing shown.
 */
internal fun packMismatchLabel(context: Context, packSize: Int?, taken: Int): String? =
    if (packSize != null && packSize > 1 && taken in 1..<packSize) {
        // A count of zero, or of a whole pack or more, returns null: with size 6, taking 4 shows
        // the hint, and taking 6 or 7 shows nothing.
        context.getString(R.string.pick_ui_pack_mismatch, taken, packSize)
    } else {
        null
    }

// ─── The ask ───
/** Pack prompt: asks how many were taken for a pack of [packSize].
 *
 * [options] comes from [packOptions]; each one is a key that reports its amount
 * through [onPick]. [onOther] leads to a typed count.
 */
@Composable
internal fun PickPackPrompt(
    packSize: Int,
    options: List<Int>,
    onPick: (Int) -> Unit,
    onOther: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The Accepted haptic plays on every key press, just before the amount goes to onPick.
    val haptics = rememberPickHaptics()
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm)) {
        Text(
            stringResource(R.string.pick_ui_pack_ask, packSize),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.headlineLarge.tnum(),
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            verticalAlignment = Alignment.Top,
        ) {
            // There is one key per option, in list order; the amount a key shows is the same
            // amount passed to onPick.
            options.forEach { qty ->
                Surface(
                    onClick = {
                        haptics(PickFeel.Accepted)
                        onPick(qty)
                    },
                    // equal weight per key, capped at the key size
                    modifier = Modifier.weight(1f).height(PACK_KEY).widthIn(max = PACK_KEY),
                    shape = MaterialTheme.shapes.medium,
                    color = MaterialTheme.colorScheme.surfaceContainerHigh,
                    contentColor = MaterialTheme.colorScheme.onSurface,
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                "×$qty",
                                style = MaterialTheme.typography.headlineMedium.tnum(),
                                textAlign = TextAlign.Center,
                                maxLines = 1,
                            )
                            Text(
                                stringResource(R.string.remove_skip_qty, qty),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium.tnum(),
                                textAlign = TextAlign.Center,
                                maxLines = 1,
                            )
                        }
                    }
                }
            }
        }
        // This button is shown whatever options holds, so an empty list still leaves a way to type
        // a count.
        Button(
            onClick = onOther,
            modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetMain),
        ) {
            Text(stringResource(R.string.pick_ui_pack_other))
        }
    }
}
