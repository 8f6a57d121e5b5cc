/*
 * Builds the dialog that asks, when a pick route closes, whether to record a shortfall for stops
 * that were only partly taken. partialStops selects those rows from PickingUiState, and
 * carryAskOpen is true only when the carryAsk flag is set and that selection is non-empty.
 * PickCarryAskDialog either shows PickCarryAskCard or, if the flag is set with nothing to ask,
 * calls onBack. The card recomputes the same selection from state. It draws each stop with AskStop
 * and the summed remainder with AskTotal, and its two buttons lead to onRecord or onBack.
 */
package store.denco.assembler.feature.picking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ReportProblem
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.window.DialogProperties
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/** Тест‑тег карточки вопроса. */
const val CARRY_ASK_TAG = "pick_carry_ask"

/**
 * Индексы остановок, взятых частью: остаток можно перенести, проблемы по
 * строке нет и что‑то уже взято.
 */
fun PickingUiState.partialStops(): List<Int> = rows.indices.filter { i ->
    val row = rows[i]
    // A row with ordered 5 and remaining 2 has taken 3 and qualifies if the other two checks pass.
    // With ordered 5 and remaining 5, taken is 0 and the row is excluded even though a rest could
    // be carried.
    row.takeRestUnits() != null && !row.hasProblem() && row.takenUnits() > 0
}

/** Сколько единиц этой остановки уже взято. */
fun MobilePickRowDto.takenUnits(): Int = this.stopOrdered() - this.stopRemaining()

/** Вопрос «довезти частью?» сейчас на экране. */
val PickingUiState.carryAskOpen: Boolean get() = carryAsk && partialStops().isNotEmpty()

/**
 * Вопрос на закрытии маршрута: взято меньше заказанного — записать недобор
 * или вернуться. Открывается, когда взведён [PickingUiState.carryAsk] и есть
 * что спрашивать; если флаг взведён, а спрашивать нечего, сразу вызывает onBack.
 */
@Composable
fun PickCarryAskDialog(
    state: PickingUiState,
    onRecord: () -> Unit,
    onBack: () -> Unit,
) {
    // If carryAsk is clear, nothing is drawn and no callback fires. LaunchedEffect keyed on Unit
    // runs onBack once when this branch enters composition, not on every recomposition.
    if (!state.carryAskOpen) {
        // Флаг взведён, а спрашивать уже нечего — просто вернёмся.
        if (state.carryAsk) LaunchedEffect(Unit) { onBack() }
        // The early return keeps BasicAlertDialog from being composed when the question is not
        // open.
        return
    }
    // Any dismiss request, such as the back key or a tap outside, is treated as onBack and never
    // as onRecord. Turning off the platform default width lets the card's own widthIn limit set
    // the size.
    BasicAlertDialog(
        onDismissRequest = onBack,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        PickCarryAskCard(state, onRecord = onRecord, onBack = onBack)
    }
}

/**
 * Карточка вопроса: частично взятые остановки, итог недобора и две кнопки —
 * записать или вернуться.
 */
@Composable
fun PickCarryAskCard(state: PickingUiState, onRecord: () -> Unit, onBack: () -> Unit) {
    // Indices are mapped back to rows, so stops keep the same order as state.rows.
    val stops = state.partialStops().map { state.rows[it] }
    // This one flag switches three things: the count subtitle, the per-stop remainder text, and
    // total versus rest wording in AskTotal.
    val many = stops.size > 1
    val shape = RoundedCornerShape(Dimens.radiusLg)
    Surface(
        modifier = Modifier
            .widthIn(max = Dimens.dialogMaxWidth)
            .padding(horizontal = Dimens.spaceMd)
            .testTag(CARRY_ASK_TAG),
        shape = shape,
    ) {
        Column(Modifier.padding(Dimens.spaceMd)) {
            Text(
                stringResource(R.string.pick_carry_ask_title),
                style = MaterialTheme.typography.headlineSmall,
            )
            if (many) {
                Text(
                    pluralStringResource(R.plurals.pick_carry_ask_count, stops.size, stops.size),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Spacer(Modifier.height(Dimens.spaceSm))
            // weight with fill = false lets the list stay as small as its content but no taller
            // than the space left after the buttons, so the buttons stay reachable and a long list
            // scrolls. The minimum height grows with the system font scale.
            Column(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .heightIn(min = Dimens.carryAskListMin * LocalDensity.current.fontScale)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            ) {
                // The total sits inside the scrolling column, after the last stop, so it scrolls
                // together with them.
                stops.forEach { AskStop(it, many) }
                AskTotal(stops, many)
            }
            Spacer(Modifier.height(Dimens.spaceMd))
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs)) {
                Button(
                    onClick = onRecord,
                    modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetMain),
                ) { Text(stringResource(R.string.pick_carry_ask_yes)) }
                OutlinedButton(
                    onClick = onBack,
                    modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetMain),
                ) { Text(stringResource(R.string.pick_carry_ask_back)) }
            }
        }
    }
}

/**
 * Одна остановка: что за товар, на какой полке и «взял M из N».
 *
 * @param many при нескольких остановках показываем ещё и остаток по строке.
 */
@Composable
private fun AskStop(dto: MobilePickRowDto, many: Boolean) {
    // The label falls back to skuCode when skuName is null or blank, and to an empty string if
    // both are null. The second text follows the same rule with variantToken. Taken and ordered
    // units go in as the fields read below as item.units and item.need.
    val item = PickSummaryItem(
        emptyList(),
        dto.skuName?.takeUnless { it.isBlank() } ?: (dto.skuCode ?: ""),
        dto.variantToken?.takeUnless { it.isBlank() } ?: (dto.skuCode ?: ""),
        dto.cellLabel(),
        dto.takenUnits(),
        dto.stopOrdered(),
        false,
    )
    val tokens = WarehouseTokens
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = tokens.stockAttentionContainer,
        contentColor = tokens.stockAttentionInk,
        shape = RoundedCornerShape(Dimens.radiusSm),
    ) {
        Column(Modifier.padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXs)) {
            Text(item.label, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W500))
            Text(metaText(item), style = MaterialTheme.typography.bodySmall)
            Text(
                if (many) {
                    stringResource(
                        R.string.pick_carry_ask_took_short,
                        item.units,
                        item.need,
                        dto.stopRemaining(),
                    )
                } else {
                    stringResource(R.string.pick_carry_ask_took, item.units, item.need)
                },
                style = tnum(MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.W600)),
            )
        }
    }
}

/** Итог недобора: общий при нескольких остановках, иначе остаток одной. */
@Composable
private fun AskTotal(stops: List<MobilePickRowDto>, many: Boolean) {
    // With remainders of 2 and 1 the total is 3. With a single stop this equals that stop's
    // remainder, which the rest wording shows.
    val missing = stops.sumOf { it.stopRemaining() }
    val tokens = WarehouseTokens
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Outlined.ReportProblem,
            contentDescription = null,
            modifier = Modifier.size(Dimens.iconInline),
            tint = tokens.stockAttentionInk,
        )
        Text(
            stringResource(
                if (many) R.string.pick_carry_ask_total else R.string.pick_carry_ask_rest,
                missing,
            ),
            style = tnum(MaterialTheme.typography.bodyMedium),
        )
    }
}
