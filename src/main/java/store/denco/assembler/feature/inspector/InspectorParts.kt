package store.denco.assembler.feature.inspector

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.shape.RoundedCornerShape

import store.denco.assembler.R
import store.denco.assembler.data.net.dto.ScanReserveDto
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.PickInk
import store.denco.assembler.ui.theme.tnum

/** A warning line under a block: partial data, cut lists. */
@Composable
internal fun Warn(text: String) {
    Text(text = text, color = PickInk.offShelf, style = MaterialTheme.typography.bodyMedium)
}

/** A quiet secondary line. */
@Composable
internal fun Secondary(text: String) {
    Text(
        text = text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/** A block title inside the card list. */
@Composable
internal fun BlockHeader(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier.padding(top = Dimens.spaceSm),
        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.W600),
    )
}

/** One labelled figure: the label above, the value below. */
@Composable
internal fun FactRow(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(text = value, style = MaterialTheme.typography.titleLarge.tnum())
    }
}

/** The full text that a shortened line hides, under its [title]; nothing when [full] is null. */
@Composable
internal fun TruncationDisclosure(title: String, full: String?, style: TextStyle) {
    if (full == null) return
    Column {
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(text = full, style = style)
    }
}

/** The trailing arrow of a row that opens another screen. */
@Composable
internal fun NavigationChevron() {
    Icon(
        imageVector = Icons.AutoMirrored.Outlined.KeyboardArrowRight,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/** The reserve of the item: the reserved total, then what is free here when known. */
@Composable
internal fun ReserveBlock(reserve: ScanReserveDto, endpointHere: Int?) {
    Column {
        Text(
            text = stringResource(R.string.inspector_cell_reserved, reserve.total),
            color = if (reserve.total > 0) PickInk.partial else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium.tnum(),
        )
        endpointHere?.let {
            FactRow(label = stringResource(R.string.inspector_label_here), value = it.toString())
        }
    }
}

/** Pill colours. */
internal enum class PillKind { Partial, Neutral }

/** A small coloured pill with a short status text. */
@Composable
internal fun PillText(text: String, kind: PillKind) {
    val (bg, fg) = when (kind) {
        PillKind.Partial -> PickInk.partialContainer to PickInk.partial
        PillKind.Neutral -> MaterialTheme.colorScheme.surfaceVariant to MaterialTheme.colorScheme.onSurfaceVariant
    }
    Text(
        text = text,
        color = fg,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier
            .background(bg, RoundedCornerShape(Dimens.spaceXs))
            .padding(horizontal = Dimens.spaceXs),
    )
}

/** Average glyph width as a share of the font size. */
private const val GLYPH_RATIO = 0.458f

/** How many glyphs of size [sp] fit in [width] dp; never below zero. */
internal fun capacityChars(width: Float, sp: Float): Int =
    (width / (sp * GLYPH_RATIO)).toInt().coerceAtLeast(0)

/**
 * The leading whole words of [text] that fit in [capacity] glyphs, and the full text when some
 * words did not fit (null when all of it fits).
 */
internal fun fitWords(text: String, capacity: Int): Pair<String, String?> {
    if (text.length <= capacity) return text to null
    val head = StringBuilder()
    for (word in text.split(' ')) {
        val next = if (head.isEmpty()) word else "$head $word"
        if (next.length + 1 > capacity) break
        head.clear().append(next)
    }
    return "$head…" to text
}
