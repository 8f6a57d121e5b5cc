/*
 * Builds the modal bottom-sheet pieces of the picking screen: PickListSheet hosts caller-supplied
 * content in a scrollable sheet, between a title, a subtitle and a close button. PickSheetRow,
 * PickSheetTag and PickSheetGroupTitle are the rows, pill labels and section headers meant to fill
 * that content slot. Selection state is owned by the caller and passed in. Every dismissal path
 * ends in onDismiss, and the caller must then stop composing the sheet to actually hide it.
 */
package store.denco.assembler.feature.picking.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import kotlin.text.isNotBlank
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

@Composable
fun PickListSheet(
    title: String,
    subtitle: String,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        tonalElevation = Dimens.elevSheet,
        dragHandle = null,
    ) {
        // The whole column scrolls, header and close button included, so a vertically scrolling
        // lazy list placed in content would be measured with unbounded height.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.spaceLg, vertical = Dimens.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            horizontalAlignment = Alignment.Start,
        ) {
            // Text is clipped, not ellipsized: the title is cut at one line and the subtitle at
            // three.
            Text(title, overflow = TextOverflow.Clip, maxLines = 1, style = MaterialTheme.typography.titleLarge, color = WarehouseTokens.stockInk)
            Text(subtitle, overflow = TextOverflow.Clip, maxLines = 3, style = MaterialTheme.typography.bodySmall, color = WarehouseTokens.stockInkSecondary)
            // Content runs in ColumnScope, so its children inherit the spacedBy gap and may use
            // align.
            content()
            // Closing button at the end of the sheet content
            TextButton(
                onClick = onDismiss,
                modifier = Modifier
                    .align(Alignment.End)
                    .heightIn(min = Dimens.targetSecondary),
            ) { Text(stringResource(R.string.close)) }
        }
    }
}

@Composable
fun PickSheetRow(
    title: String,
    meta: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.targetMain)
            .clip(RoundedCornerShape(Dimens.radiusSm))
            .background(if (selected) WarehouseTokens.stockAccentSubtle else MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight gives the text column all remaining width, leaving the trailing tag at its
        // natural size.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = if (selected) WarehouseTokens.stockAccentText else WarehouseTokens.stockInk,
                overflow = TextOverflow.Clip,
                maxLines = 2,
                style = tnum(MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.W600)),
            )
            // A blank meta, whether empty or only spaces, drops the second line instead of leaving
            // an empty gap.
            if (meta.isNotBlank()) {
                Text(
                    text = meta,
                    color = if (selected) WarehouseTokens.stockAccentText else WarehouseTokens.stockInkSecondary,
                    overflow = TextOverflow.Clip,
                    maxLines = 1,
                    style = tnum(MaterialTheme.typography.bodySmall),
                )
            }
        }
        // Only the selected row shows the accent tag, matching its accent background and text
        // colors.
        if (selected) {
            PickSheetTag(text = stringResource(R.string.pick_racks_here), accent = true)
        }
    }
}

@Composable
fun PickSheetTag(
    text: String,
    accent: Boolean,
    modifier: Modifier = Modifier,
) {
    // Percent 50 on every corner makes a capsule whatever the text height.
    val shape = RoundedCornerShape(50)
    // With accent false, the tag uses the attention colors instead.
    val background = if (accent) WarehouseTokens.stockAccentSubtle else WarehouseTokens.stockAttentionContainer
    val contentColor = if (accent) WarehouseTokens.stockAccentText else WarehouseTokens.stockAttentionInk
    Text(
        text = text,
        modifier = modifier
            .clip(shape)
            .background(background)
            .padding(horizontal = Dimens.spaceXs, vertical = Dimens.spaceXxs),
        color = contentColor,
        overflow = TextOverflow.Clip,
        maxLines = 1,
        style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.W600),
    )
}

@Composable
fun PickSheetGroupTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Dimens.spaceXs),
        color = WarehouseTokens.stockInkSecondary,
        overflow = TextOverflow.Clip,
        maxLines = 2,
        style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.W600),
    )
}
