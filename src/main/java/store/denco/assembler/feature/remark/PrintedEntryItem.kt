/*
 * Draws one row of the print history: the entry's GTIN in a monospace font on the left and its
 * print time on the right. The time is formatted by the SimpleDateFormat that the caller passes
 * in. The row keeps no state, so the caller decides the time pattern and locale.
 */
package store.denco.assembler.feature.remark

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import java.text.SimpleDateFormat
import java.util.Date

/** Строка истории печати: GTIN и время печати по [timeFmt]. */
@Composable
internal fun PrintedEntryItem(entry: RemarkPrintedEntry, timeFmt: SimpleDateFormat) {
    // SpaceBetween pushes the two texts to opposite edges of the full-width row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = entry.gtin,
            style = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace),
            color = MaterialTheme.colorScheme.onSurface,
        )
        // atMillis is read as epoch milliseconds, as Date(long) expects. The clock time shown
        // follows the formatter's time zone.
        Text(
            text = timeFmt.format(Date(entry.atMillis)),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
