/*
 * Builds the modal bottom sheet for one pick row: a header describing the row, then
 * caller-supplied content, then a cancel button. PickSheetScaffold owns the sheet state and the
 * column layout. It calls the private SheetHeader before the content lambda, so caller content
 * sits below the header in the same column. The system dismiss request and the cancel button both
 * call the same onDismiss. Header fields fall back from name to SKU code and from article to SKU
 * code, and blank values are hidden rather than shown as empty lines.
 */
package store.denco.assembler.feature.picking.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum

/**
 * Общий каркас модалки. Стандартный [ModalBottomSheet] с `skipPartiallyExpanded`;
 * под шапкой идёт [content], внизу — кнопка закрытия.
 */
@Composable
fun PickSheetScaffold(
    row: MobilePickRowDto,
    fact: String,
    onDismiss: () -> Unit,
    scrollable: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // skipPartiallyExpanded opens the sheet straight to full height, with no half-open stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        tonalElevation = Dimens.ElevSheet,
    ) {
        // Padding comes after verticalScroll, so it scrolls with the content. With scrollable
        // false no scroll is added, and the content must fit the sheet.
        val contentModifier = Modifier
            .fillMaxWidth()
            .imePadding()
            .then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier)
            .padding(horizontal = Dimens.SpaceLg, vertical = Dimens.SpaceSm)
        Column(
            modifier = contentModifier,
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
        ) {
            // Every child of this column, the header lines included, is separated by SpaceXs.
            SheetHeader(row = row, fact = fact)
            content()

            // Reuses onDismiss, so the caller handles swipe, outside tap and Cancel in one place.
            TextButton(
                onClick = onDismiss,
                modifier = Modifier
                    .align(Alignment.End)
                    .heightIn(min = Dimens.TargetSecondary),
            ) { Text("Отмена") }
        }
    }
}

/**
 * Шапка модалки: название товара, компактная строка-якорь (артикул · токен варианта),
 * факт и, если задана, ячейка хранения.
 */
@Composable
private fun SheetHeader(row: MobilePickRowDto, fact: String) {
    // If skuName is null or blank, the SKU code is used instead. If both are missing, the name is
    // empty and the title is skipped.
    val name = row.skuName?.takeIf { it.isNotBlank() } ?: row.skuCode.orEmpty()
    // Строка-якорь: базовый артикул (или код SKU) и токен варианта, если они заданы.
    val subjectTokens = listOfNotNull(
        row.baseArticle?.takeIf { it.isNotBlank() } ?: row.skuCode?.takeIf { it.isNotBlank() },
        row.variantToken?.takeIf { it.isNotBlank() },
    )
    // For example, baseArticle "A12" with variantToken "red" gives "A12 · red". With only skuCode
    // "X1" the result is "X1".
    val subject = subjectTokens.joinToString(" · ")
    if (name.isNotEmpty()) {
        Text(
            name,
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
    // Hidden when it matches the name, for example when both fell back to the same SKU code and
    // there is no variant token.
    if (subject.isNotEmpty() && subject != name) {
        Text(
            subject,
            style = MaterialTheme.typography.bodyMedium.tnum(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
    // Shown unconditionally, even when fact is empty.
    Text(
        fact,
        style = MaterialTheme.typography.titleMedium.tnum(),
        color = MaterialTheme.colorScheme.onSurface,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
    // A blank label hides the storage cell line entirely.
    if (row.locationLabel.isNotBlank()) {
        Text(
            row.locationLabel,
            style = MaterialTheme.typography.bodyMedium.tnum(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
