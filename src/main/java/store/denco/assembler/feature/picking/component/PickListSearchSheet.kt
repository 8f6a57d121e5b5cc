/*
 * Filters pick rows by a trimmed, case-insensitive substring query and shows the hits in a modal
 * bottom sheet. searchRows checks each row's non-blank fields in a fixed order: name, SKU code,
 * base article, primary barcode, then the other barcodes. It keeps the first field that contains
 * the query, along with the row's index in the input list and the match span. PickListSearchSheet
 * holds the query in saveable state and recomputes hits whenever rows or query change. Above the
 * text field it shows a length hint, an empty state or a scrollable hit list. Each hit is drawn by
 * SearchHitRow with the match bolded by marked, and a tap reports the original row index through
 * onPick.
 */
package store.denco.assembler.feature.picking.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum

/** Сколько хитов видно без прокрутки: дальше список прокручивается. */
private const val HITS_VISIBLE = 5

/** Минимальная длина запроса (после trim), с которой начинается поиск. */
const val PICK_SEARCH_MIN_CHARS = 2

/** Маркер тестов: поле ввода запроса. */
const val PICK_SEARCH_FIELD_TAG = "pick_search_field"

/** Маркер тестов: контейнер свода (живёт, пока сайдшит открыт). */
const val PICK_SEARCH_SHEET_TAG = "pick_search_sheet"

/** Маркер тестов: каждая строка-хит свода. */
const val PICK_SEARCH_HIT_TAG = "pick_search_hit"

/**
 * Чистая функция поиска: для каждой строки берётся первое поле, содержащее
 * запрос без учёта регистра. Запрос короче [PICK_SEARCH_MIN_CHARS] даёт пустой список.
 */
fun searchRows(
    rows: List<MobilePickRowDto>,
    query: String,
): List<PickListHit> {
    // Trimming here and in the sheet's hint check applies the same length rule in both places. For
    // example, " a " trims to "a", whose length 1 is below 2, so no rows are searched.
    val q = query.trim()
    if (q.length < PICK_SEARCH_MIN_CHARS) return emptyList()
    // mapIndexedNotNull keeps the index from the original rows list, so hit.index stays valid for
    // onPick even when other rows drop out. A row with no matching field yields null and is
    // skipped, and a row never produces more than one hit.
    return rows.mapIndexedNotNull { index, row ->
        searchFields(row).firstNotNullOfOrNull { field ->
            val start = field.indexOf(q, ignoreCase = true)
            // The span refers to the matched field, not the query. For example, "ab" found in
            // "XAbc" gives start 1 and end 3, so marked bolds "Ab" in the field's own casing.
            if (start >= 0) {
                PickListHit(
                    index = index,
                    row = row,
                    matched = field,
                    matchStart = start,
                    matchEnd = start + q.length,
                )
            } else {
                null
            }
        }
    }
}

/** Где искать: название, skuCode, базовый артикул, все ШК (пустые пропускаются). */
private fun searchFields(row: MobilePickRowDto): List<String> =
    listOfNotNull(
        row.skuName,
        row.skuCode,
        row.baseArticle,
        row.barcodePrimary,
    ).plus(row.barcodes).filter { it.isNotBlank() }

/**
 * Нижний лист поиска по строкам сборки. Тап по хиту — [onPick] с индексом
 * строки в [rows].
 */
@Composable
fun PickListSearchSheet(
    rows: List<MobilePickRowDto>,
    onPick: (Int) -> Unit, // index в [rows]
    onDismiss: () -> Unit,
    /** Активен фильтр по «своему месту» — показать выход на весь склад. */
    narrowed: Boolean = false,
    /** Выйти из фильтра в весь остаток. */
    onWholeWarehouse: () -> Unit = {},
) {
    // rememberSaveable keeps the typed query across recreation of the sheet's state. hits is keyed
    // on both rows and query, so new rows from the caller refresh the results without any typing.
    var query by rememberSaveable { mutableStateOf("") }
    val hits = remember(rows, query) { searchRows(rows, query) }

    // Явный запрос фокуса при появлении, чтобы поднялась клавиатура;
    // возможная ошибка запроса гасится через runCatching.
    val focusRequester = remember { FocusRequester() }
    // The Unit key runs this once, when the sheet enters composition, not again on every query
    // change.
    LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }

    // skipPartiallyExpanded opens the sheet fully expanded, which leaves height for the hit list
    // together with the field.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        tonalElevation = Dimens.elevSheet,
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .testTag(PICK_SEARCH_SHEET_TAG)
                    // поднятая клавиатура не
                    // перекрывает результаты
                    .imePadding()
                    .padding(horizontal = Dimens.spaceLg, vertical = Dimens.spaceSm),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
            horizontalAlignment = Alignment.Start,
        ) {
            // Короткий запрос не воспринимаем как «ничего не нашли».
            if (query.trim().length < PICK_SEARCH_MIN_CHARS) {
                // This branch replaces the count and the empty state, so a one-character query is
                // never reported as zero results.
                Text(
                    stringResource(R.string.pick_search_min_chars, PICK_SEARCH_MIN_CHARS),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else if (hits.isEmpty()) {
                // The trimmed query is passed so the title repeats exactly what was searched,
                // without the user's surrounding spaces.
                SearchEmpty(query = query.trim(), narrowed = narrowed, onWholeWarehouse = onWholeWarehouse)
            } else {
                Text(
                    stringResource(R.string.pick_search_found, hits.size),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = tnum(MaterialTheme.typography.titleMedium),
                )
                // The max height is HITS_VISIBLE times the row's minimum touch height. Beyond
                // about five hits the list scrolls instead of pushing the text field down.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().heightIn(max = Dimens.targetSecondary * HITS_VISIBLE),
                ) {
                    // Keying by hit.index is unique because each row yields at most one hit. It
                    // also keeps item identity stable while the query narrows the list.
                    itemsIndexed(hits, key = { _, hit -> hit.index }) { _, hit ->
                        SearchHitRow(hit = hit, onClick = { onPick(hit.index) })
                    }
                }
            }
            // Автофокус — через [focusRequester].
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = Dimens.targetSecondary) // touch target
                        .testTag(PICK_SEARCH_FIELD_TAG)
                        .focusRequester(focusRequester),
                label = { pickListSearchHint() },
                leadingIcon = { pickListSearchLeadingIcon() },
                trailingIcon = {
                    if (query.isNotEmpty()) {
                        // Clearing empties the query, which sends the sheet back to the length
                        // hint branch. The button is only shown while there is text to clear.
                        IconButton(onClick = { query = "" }) {
                            pickListSearchClearIcon()
                        }
                    }
                },
                singleLine = true,
            )
        }
    }
}

@Composable
private fun SearchEmpty(
    query: String,
    narrowed: Boolean,
    onWholeWarehouse: () -> Unit,
) {
    Text(
        stringResource(R.string.pick_search_empty_title, query),
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.titleMedium,
    )
    Text(
        stringResource(R.string.pick_search_empty_sub),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
    // Искомого нет в суженном списке — предложить поиск по всему складу.
    if (narrowed) {
        // The button appears only when the caller reports the list as narrowed. Otherwise
        // onWholeWarehouse is unused, and its default is a no-op.
        OutlinedButton(
            onClick = onWholeWarehouse,
            modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary),
        ) {
            pickListSearchWholeWarehouseLabel()
        }
    }
}

@Composable
private fun SearchHitRow(
    hit: PickListHit,
    onClick: () -> Unit,
) {
    // The name falls back to skuCode when skuName is null or blank, and to an empty string when
    // both are missing.
    val displayName = hit.row.skuName?.takeIf { it.isNotBlank() } ?: hit.row.skuCode.orEmpty()
    // If the matched field is the displayed name, the bold goes inline on the name line. Otherwise
    // the name stays plain and a second line shows the matched field. For example, a barcode match
    // shows the name, then the barcode with the query bolded. A match on skuCode while skuName is
    // blank counts as a name match.
    val showMatchRow = hit.matched != displayName
    // Слева место, в центре название (и строка совпадения, если совпало не
    // название), справа количество.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.targetSecondary) // touch target
                .testTag(PICK_SEARCH_HIT_TAG)
                .clickable(onClick = onClick)
                .padding(vertical = Dimens.spaceXxs),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The location code is shown first; a null or blank code falls back to locationLabel.
        Text(
            hit.row.locationCode?.takeIf { it.isNotBlank() } ?: hit.row.locationLabel,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = tnum(MaterialTheme.typography.bodyMedium),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // weight(1f) gives the middle column the remaining width. Location and quantity keep their
        // natural width, and only the name ellipsizes.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                if (showMatchRow) AnnotatedString(displayName) else marked(hit),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            if (showMatchRow) {
                Text(
                    marked(hit),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = tnum(MaterialTheme.typography.bodySmall),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The quantity is formatted through the remove_skip_qty string resource with tabular
        // digits, so the numbers align across rows.
        Text(
            stringResource(R.string.remove_skip_qty, hit.row.quantity),
            color = MaterialTheme.colorScheme.onSurface,
            style = tnum(MaterialTheme.typography.titleMedium),
            maxLines = 1,
        )
    }
}

/** Отрендерить хит с болдом на подстроке совпадения. */
private fun marked(hit: PickListHit): AnnotatedString =
    buildAnnotatedString {
        // matchStart and matchEnd were computed by indexOf on this same string. The style range
        // therefore always falls within the appended text.
        append(hit.matched)
        addStyle(
            SpanStyle(fontWeight = FontWeight.W700),
            hit.matchStart,
            hit.matchEnd,
        )
    }
