/*
 * Shows a label next to a number for the shift, with the number in a larger, stronger style.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import store.denco.assembler.ui.theme.Dimens

/** Счётчик смены: подпись и число за смену. */
@Composable
fun ShiftCounter(label: String, count: Int, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label uses the quieter variant colour so that the number stands out.
        Text(
            text = label,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The count is shown with plain toString, with no grouping or clamping, so a negative
        // value appears exactly as given.
        Text(
            text = count.toString(),
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}
