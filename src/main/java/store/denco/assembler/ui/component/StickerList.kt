/*
 * Renders a titled column of print stickers, one card per stickers entry, laid out by the private
 * StickerRow. Each card's status icon, its tint and its trailing label all follow the same printed
 * flag, so they always agree. Nothing is remembered between recompositions; all output comes from
 * the list passed in.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.data.print.LabelSticker
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Список стикеров — одна строка на каждый [LabelSticker] с его местом и статусом печати.
 * Для пустого списка ничего не выводится.
 */
@Composable
fun StickerList(
    stickers: List<LabelSticker>,
    modifier: Modifier = Modifier,
) {
    // Returning before the Column means an empty list emits nothing at all, not even the title, so
    // the caller gets no empty header or spacing.
    if (stickers.isEmpty()) return
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
    ) {
        // The title is the Column's first child, so the spacedBy gap also separates it from the
        // first row, not only the rows from each other.
        Text(
            text = stringResource(R.string.sticker_list_title),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Rows appear in list order with no keys, and duplicate entries each get their own row.
        stickers.forEach { StickerRow(it) }
    }
}

/**
 * Draws one sticker as a full-width card: status icon, place and optional posting number, then the
 * status text.
 */
@Composable
private fun StickerRow(sticker: LabelSticker) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = Dimens.spaceMd,
                    vertical = Dimens.spaceSm,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        ) {
            // The icon has no content description because the trailing text at the end of the row
            // spells out the same status.
            Icon(
                imageVector = if (sticker.printed) Icons.Default.CheckCircle else Icons.Outlined.RadioButtonUnchecked,
                contentDescription = null,
                modifier = Modifier.size(PrimitiveTokens.spacing7),
                tint = if (sticker.printed) MaterialTheme.colorScheme.tertiary
                       else MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // This end padding adds to the Row's spacedBy gap before the status text.
            Column(modifier = Modifier.padding(end = Dimens.spaceSm)) {
                // Place and total fill the resource's format arguments in that order, so place 2
                // with total 5 fills the first slot with 2 and the second with 5.
                Text(
                    text = stringResource(R.string.sticker_place, sticker.place, sticker.total),
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                // The second line appears only for a non-null, non-blank posting number. A value
                // such as "" or "  " leaves the card with a single line.
                sticker.postingNumber?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        text = it,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // The printed flag picks both the label resource and the color, matching the icon's
            // tertiary or onSurfaceVariant tint.
            Text(
                text = stringResource(
                    if (sticker.printed) R.string.sticker_printed else R.string.sticker_pending,
                ),
                style = MaterialTheme.typography.labelMedium,
                color = if (sticker.printed) MaterialTheme.colorScheme.tertiary
                        else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
