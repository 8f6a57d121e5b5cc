/*
 * Quantity controls for a position card: a read-only badge showing how many units to assemble, and
 * a verification row where the user steps a done count between zero and a total. The row keeps no
 * state of its own. Each tap calls onChange with done plus or minus one, and the caller must pass
 * the new value back as done for the screen to change. Both step buttons use one private
 * composable that dims its colours and ignores taps when disabled.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum

/**
 * "xN" quantity badge: a small label above the quantity multiplier.
 */
@Composable
internal fun QuantityBox(quantity: Int) {
    // Clip comes before background so the fill follows the rounded corners; reversing the order
    // would paint a square fill.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(Dimens.radiusSm))
            .background(MaterialTheme.colorScheme.primaryContainer)
            .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            stringResource(R.string.qty_to_assemble),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
        )
        Text(
            stringResource(R.string.qty_multiplier, quantity),
            style = tnum(MaterialTheme.typography.headlineSmall),
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Quantity verification row: a title, a done/total counter and
 * -/+ step buttons that report the new count through [onChange].
 */
@Composable
internal fun QtyVerifyRow(
    done: Int,
    total: Int,
    onChange: (Int) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMd),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                stringResource(R.string.qty_verify_title),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The restock line appears only while done is below total, e.g. 2 of 5 shows it and 5
            // of 5 hides it; with a total of zero or less it never appears.
            if (done < total) {
                Text(
                    stringResource(R.string.qty_awaiting_restock, done, total),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Decrement is enabled only when done is above zero, so taps on this row can never report
        // a negative count.
        QtyStepButton(
            symbol = "−",
            contentDescription = stringResource(R.string.cd_qty_decrement),
            enabled = done > 0,
            onClick = { onChange(done - 1) },
        )
        // The counter switches to the tertiary colour once done reaches total; if the caller
        // passes done above total, it stays tertiary and only the minus button is active.
        Text(
            stringResource(R.string.cz_mark_counter, done, total),
            style = tnum(MaterialTheme.typography.titleMedium),
            color = if (done >= total) MaterialTheme.colorScheme.tertiary
            else MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
        )
        // Increment is enabled only while done is below total, so with total 0 and done 0 both
        // buttons are disabled.
        QtyStepButton(
            symbol = "+",
            contentDescription = stringResource(R.string.cd_qty_increment),
            enabled = done < total,
            onClick = { onChange(done + 1) },
        )
    }
}

@Composable
private fun QtyStepButton(
    symbol: String,
    contentDescription: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // The fixed size gives every step button the same tap target. Clickable with enabled false
    // drops taps, and the semantics block supplies the spoken description because the bare symbol
    // says little.
    Box(
        modifier = Modifier
            .size(Dimens.targetStep)
            .clip(RoundedCornerShape(Dimens.radiusSm))
            .background(
                if (enabled) MaterialTheme.colorScheme.secondaryContainer
                else MaterialTheme.colorScheme.surfaceVariant
            )
            .clickable(enabled = enabled, onClick = onClick)
            .semantics { this.contentDescription = contentDescription },
        contentAlignment = Alignment.Center,
    ) {
        // The symbol's colour follows the same enabled flag as the background, so both change
        // together.
        Text(
            text = symbol,
            style = MaterialTheme.typography.headlineSmall,
            color = if (enabled) MaterialTheme.colorScheme.onSecondaryContainer
            else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
