package store.denco.assembler.feature.picking.component

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow

/** Number of trailing barcode characters shown as the tail. */
private const val BARCODE_TAIL = 4

/**
 * Tail start for an article: its last `-`, or the end of [s] when there is none.
 */
internal fun articleTailStart(s: String): Int = s.lastIndexOf('-').let { if (it < 0) s.length else it }

/**
 * Last four characters; a barcode of four or fewer gives 0 and is drawn whole as the tail.
 * "123456789" starts its tail at 5.
 */
internal fun barcodeTailStart(s: String): Int = (s.length - BARCODE_TAIL).coerceAtLeast(0)

/**
 * Shows [s] split at [tailStart]: the head shrinks and is cut with [headOverflow],
 * the tail keeps its own width on a single line.
 *
 * Nothing is drawn for a null or blank [s].
 */
@Composable
internal fun HeadTailText(
    s: String?,
    tailStart: Int,
    headStyle: TextStyle,
    tailStyle: TextStyle,
    modifier: Modifier = Modifier,
    headMaxLines: Int = 1,
    headOverflow: TextOverflow = TextOverflow.Ellipsis,
    headModifier: Modifier = Modifier,
    // Extra content placed after the tail in the same row.
    trailing: @Composable RowScope.() -> Unit = {},
) {
    if (s.isNullOrBlank()) return
    // Clamped so substring never throws; a start past the end shows everything as head, a negative
    // one everything as tail.
    val cut = tailStart.coerceIn(0, s.length)
    Row(modifier = modifier) {
        // The unweighted tail is measured first, so only the head shrinks when space runs out;
        // fill = false keeps a short head from stretching.
        if (cut > 0) Text(
            s.substring(0, cut),
            headModifier.weight(1f, fill = false).alignByBaseline(),
            overflow = headOverflow,
            maxLines = headMaxLines,
            style = headStyle,
        )
        if (cut < s.length) Text(
            s.substring(cut),
            Modifier.wrapContentWidth().alignByBaseline(),
            overflow = TextOverflow.Clip,
            maxLines = 1,
            style = tailStyle,
        )
        trailing()
    }
}
