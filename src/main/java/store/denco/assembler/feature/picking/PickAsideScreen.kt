/*
 * Shows a read-only list of what is set aside from picking: the off-shelf rows from
 * PickingUiState.offShelf and the exclusion reasons from state.excluded. The top-level helpers
 * compute the combined count and its capped label, order exclusions by line count, and turn reason
 * codes into localized text, falling back to the server's label. PickAsideScreen sorts the
 * exclusions once and uses that list for both the section header total and the reason lines. Each
 * section and its header appear only when that section's list is non-empty.
 */
package store.denco.assembler.feature.picking

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobileExclusionDto
import store.denco.assembler.feature.picking.component.PickOffShelfRow
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum

/**
 * Экран «В стороне»: заказы, снятые с полки, и позиции, не вошедшие в маршрут. Только чтение.
 */
const val ASIDE_SCREEN_TAG = "pick_aside_screen"
const val ASIDE_FOOTER_TAG = "pick_aside_footer"

/**
 * Cap for the counter label: 999 prints as "999", while 1000 or more switches to the overflow
 * string.
 */
private const val PILL_MAX = 999

/** Суммарное число позиций «в стороне». */
internal fun asideCount(state: PickingUiState): Int = state.offShelf.size + state.excluded.sumOf { it.lines }

/** Подпись счётчика: число или строка переполнения при значении больше PILL_MAX. */
internal fun asideCountLabel(context: Context, count: Int): String =
    if (count > PILL_MAX) context.getString(R.string.pick_aside_count_overflow) else count.toString()

/** Строки списка — по убыванию числа позиций, самая «дорогая» причина сверху. */
internal fun exclusionsForDisplay(excluded: List<MobileExclusionDto>): List<MobileExclusionDto> =
    excluded.sortedByDescending { it.lines }

/**
 * Подпись причины по её коду; для неизвестного кода — `label` с сервера.
 */
internal fun pickReasonLabel(context: Context, item: MobileExclusionDto): String = when (item.reason) {
    "terminal_order" -> context.getString(R.string.pick_reason_terminal_order)
    "no_address" -> context.getString(R.string.pick_reason_no_address)
    "not_claimed" -> context.getString(R.string.pick_reason_not_claimed)
    "unavailable" -> context.getString(R.string.pick_reason_unavailable)
    "out_of_scope" -> context.getString(R.string.pick_reason_out_of_scope)
    "dropship" -> context.getString(R.string.pick_reason_dropship)
    "other_wave" -> context.getString(R.string.pick_reason_other_wave)
    "cart_capacity" -> context.getString(R.string.pick_reason_cart_capacity)
    "other_picker" -> context.getString(R.string.pick_reason_other_picker)
    "no_stock" -> context.getString(R.string.pick_reason_no_stock)
    "off_scope_place" -> context.getString(R.string.pick_reason_off_scope_place)
    else -> item.label
}

/** Плоский список строк «причина · N». */
@Composable
internal fun ExclusionLines(
    excluded: List<MobileExclusionDto>,
    modifier: Modifier = Modifier,
) {
    // The context is read once here because pickReasonLabel needs a Context to call getString
    // rather than a composable string lookup.
    val context = LocalContext.current
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXxs),
        horizontalAlignment = Alignment.Start,
    ) {
        exclusionsForDisplay(excluded).forEach { item ->
            val reason = pickReasonLabel(context, item)
            // A count of zero or less prints only the reason text. Otherwise a reason with 3 lines
            // reads "reason · 3".
            val lineLabel = if (item.lines > 0) "$reason · ${item.lines}" else reason
            // Long reason text is cut at two lines with no ellipsis.
            Text(
                text = lineLabel,
                style = MaterialTheme.typography.bodyMedium.tnum(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
                overflow = TextOverflow.Clip,
            )
        }
    }
}

@Composable
fun PickAsideScreen(
    state: PickingUiState,
    onBack: () -> Unit,
) {
    // Причины — по убыванию числа позиций; секцию считаем по уже отсортированному списку.
    val sortedExcluded = exclusionsForDisplay(state.excluded)
    // The padding passed into the scaffold's content lambda is applied to the list below.
    ScreenScaffold(
        title = stringResource(R.string.pick_aside_title),
        onBack = onBack,
        modifier = Modifier.testTag(ASIDE_SCREEN_TAG),
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(Dimens.SpaceSm),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSm),
        ) {
            // У каждой секции своя шапка, чтобы два списка были визуально различимы.
            if (state.offShelf.isNotEmpty()) {
                // Fixed string keys keep the header's identity stable across recompositions and
                // distinct from the row keys.
                item(key = "off-shelf-header") {
                    SectionHeader(
                        label = stringResource(R.string.pick_aside_offshelf_header),
                        count = state.offShelf.size,
                    )
                }
                // Keys come from position, so duplicate DTOs never collide. A row's key follows
                // its index, not its content, so reordering reuses keys for different rows.
                itemsIndexed(
                    state.offShelf,
                    key = { index, _ -> "aside-off-$index" }
                ) { _, dto -> PickOffShelfRow(dto) }
            }

            // When there are no exclusions, the header, the reason lines and the footer are all
            // omitted together.
            if (sortedExcluded.isNotEmpty()) {
                // This item is always emitted, even for a single reason, and then renders nothing
                // inside. A lone reason already shows its count on its own line.
                item(key = "excluded-header") {
                    // Заголовок секции показываем только при нескольких причинах.
                    if (sortedExcluded.size > 1) {
                        // The total is the sum of lines across all reasons, so reasons with 3 and
                        // 4 lines show 7.
                        SectionHeader(
                            label = stringResource(R.string.pick_aside_excluded_header),
                            count = sortedExcluded.sumOf { it.lines },
                        )
                    }
                }
                item(key = "excluded-body") {
                    // The already sorted list is passed in, and ExclusionLines sorts it again with
                    // the same result.
                    ExclusionLines(sortedExcluded)
                }
                item(key = "excluded-footer") {
                    // The footer appears only under the exclusions, never when only off-shelf rows
                    // exist.
                    PickAsideFooter()
                }
            }
        }
    }
}

/** Шапка секции: название и число позиций. */
@Composable
private fun SectionHeader(
    label: String,
    count: Int,
) {
    // A single accessibility string combines the label and the count. With mergeDescendants, the
    // row is announced as one node using this text instead of two separate texts.
    val a11y = stringResource(R.string.pick_aside_section_a11y, label, count)
    // SpaceBetween places the label at the start and the count at the end of the full-width row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(horizontal = Dimens.SpaceSm, vertical = Dimens.SpaceXs)
            .semantics(mergeDescendants = true) { contentDescription = a11y },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A label longer than two lines is clipped rather than pushing the count off the row.
        Text(
            text = label,
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.W600,
            maxLines = 2,
            overflow = TextOverflow.Clip,
        )
        Text(
            text = count.toString(),
            style = MaterialTheme.typography.titleSmall.tnum(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
        )
    }
}

/** Подпись под исключёнными строками: их соберут отдельно. */
@Composable
private fun PickAsideFooter() {
    // The padding here is set separately from the list's content padding, so the footer is inset
    // more than the other items.
    Text(
        stringResource(R.string.pick_aside_footer),
        modifier = Modifier.padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
