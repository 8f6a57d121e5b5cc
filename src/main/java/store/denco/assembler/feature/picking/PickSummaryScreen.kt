/*
 * Renders the picking summary from PickingViewModel state. PickSummaryRoute collects uiState,
 * calls PickScanLifecycle with the view model and builds the navigation callbacks.
 * PickSummaryScreen picks final or walk-by mode from allClosed and width-based layout, then hands
 * off to SummaryBody, which stacks receipt rows, the scan notice, errors and the item sections.
 * Tapping a cart card calls onConfirmPlace, which selects the matching route row in the view model
 * and then returns to the list through the same action as the back button.
 */
package store.denco.assembler.feature.picking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.ui.component.OutcomeTone
import store.denco.assembler.ui.component.ScanOutcomeBanner
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.LocalDencoWarning
import store.denco.assembler.ui.theme.tnum

@Composable
fun PickSummaryRoute(
    onBackToList: () -> Unit,
    onLeavePicking: () -> Unit,
    viewModel: PickingViewModel,
) {
    // Collection runs only while the lifecycle is at least STARTED, and each new state recomposes
    // the screen.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    PickScanLifecycle(viewModel)
    // Both keys are remembered, so a new onBackToList produces a new action.
    // viewModel.backToList() always runs before the navigation callback.
    val onBackToListAction = remember(viewModel, onBackToList) { { viewModel.backToList(); onBackToList() } }
    // Подтверждение места: выбираем первую строку маршрута, содержащую любую из переданных позиций, и возвращаемся к списку.
    val onConfirmPlace = remember(state, viewModel, onBackToListAction) {
        { lineIds: List<String> ->
            state.rows.indexOfFirst { row -> row.lines.any { it.lineId in lineIds } }
                .takeIf { it >= 0 }?.let(viewModel::select)
            // This runs even when no row matches, because an index of -1 is dropped by takeIf, so
            // the user always leaves for the list. Example: lineIds ["a"] with rows [r0 holding
            // "b", r1 holding "a"] calls select(1).
            onBackToListAction()
        }
    }
    // The exit button maps to onLeavePicking through onDone.
    PickSummaryScreen(
        state = state,
        onBackToList = onBackToListAction,
        onDone = onLeavePicking,
        onConfirmPlace = onConfirmPlace,
    )
}

/**
 * Итоговый экран сборки: финальный (все стопы закрыты) или промежуточный (по ходу маршрута).
 *
 * При ширине окна ≥ [Dimens.summaryColumnMax] ряд кнопок ужат до этой ширины и центрирован,
 * иначе кнопки растянуты на всю ширину.
 */
@Composable
fun PickSummaryScreen(
    state: PickingUiState,
    onBackToList: () -> Unit,
    onDone: () -> Unit,
    onConfirmPlace: (List<String>) -> Unit = {},
) {
    val ctx = androidx.compose.ui.platform.LocalContext.current
    // walkBy is true while any stop is still open. The title, both buttons and the ahead row all
    // depend on it.
    val final = state.allClosed
    val walkBy = !final
    // The deferred count both hides the outlined button and redirects the main button.
    val deferredCount = state.deferred.size
    // Раскладку выбираем по ширине окна, а не измерением содержимого.
    val screenWidthDp = with(androidx.compose.ui.platform.LocalDensity.current) { androidx.compose.ui.platform.LocalWindowInfo.current.containerSize.width.toDp() }
    // Example: a window at or wider than summaryColumnMax places the buttons side by side at equal
    // weight, and a narrower window gives each button full width.
    val twoColumn = screenWidthDp >= Dimens.summaryColumnMax
    ScreenScaffold(
        title = if (final) stringResource(R.string.pick_summary_title_final) else stringResource(R.string.pick_summary_title_walk),
        onBack = onBackToList,
        thumbZone = {
            val buttonsRow: @Composable (Modifier) -> Unit = { rowModifier ->
                // Вспомогательная контурная кнопка — только когда отложенного нет.
                if (deferredCount == 0) {
                    // In walk-by mode this button exits through onDone. In final mode it goes back
                    // to the list. In two-column mode its minimum height is raised to targetMain
                    // so it matches the main button beside it.
                    OutlinedButton(
                        onClick = if (walkBy) onDone else onBackToList,
                        modifier = rowModifier.heightIn(min = if (twoColumn) Dimens.targetMain else Dimens.targetStep),
                    ) { Text(if (walkBy) stringResource(R.string.pick_exit_walk) else stringResource(R.string.pick_summary_action_back_to_list), style = MaterialTheme.typography.labelLarge) }
                }
                Button(
                    onClick = if (walkBy || deferredCount > 0) onBackToList else onDone,
                    modifier = rowModifier.heightIn(min = Dimens.targetMain),
                ) {
                    // The label follows the same cases as onClick. Deferred items give "back to
                    // list" with the count. Walk-by gives "back to list". Final mode with nothing
                    // deferred gives exit, which calls onDone.
                    Text(
                        when {
                            // Есть отложенное — главная кнопка ведёт обратно к списку.
                            deferredCount > 0 -> stringResource(R.string.pick_summary_action_deferred, deferredCount)
                            walkBy -> stringResource(R.string.pick_summary_action_back_to_list)
                            else -> stringResource(R.string.pick_exit_walk)
                        },
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
            if (twoColumn) {
                // align(CenterHorizontally) works here because the bottomBar content runs in a
                // ColumnScope. The row is capped and centered inside it.
                Row(
                    modifier = Modifier
                        .widthIn(max = Dimens.summaryColumnMax)
                        .align(Alignment.CenterHorizontally),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                    verticalAlignment = Alignment.Top,
                ) { buttonsRow(Modifier.weight(1f)) }
            } else {
                // Without a Row, the buttons are emitted directly into the bottomBar scope, each
                // at full width.
                buttonsRow(Modifier.fillMaxWidth())
            }
        },
    ) { padding ->
        // Прокручиваемый список, ужатый до [Dimens.summaryColumnMax] и центрированный.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // widthIn comes before fillMaxWidth, so the content fills the width only up to the
            // cap. The outer column centers it and provides the scrolling.
            Column(
                modifier = Modifier
                    .widthIn(max = Dimens.summaryColumnMax)
                    .fillMaxWidth()
                    .padding(Dimens.spaceMd),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                horizontalAlignment = Alignment.Start,
            ) {
                // ctx is passed down because the text helpers format strings through a Context.
                SummaryBody(ctx, state, walkBy, twoColumn = twoColumn, onConfirmPlace = onConfirmPlace)
            }
        }
    }
}

/**
 * Содержимое сводки: квитанция, строка «вперёд», отклик скана, ошибки и секции сданного, расхождений,
 * корзины, отложенного и отложенного в сторону. [twoColumn] передаётся строкам квитанции и позиций.
 */
@Composable
private fun SummaryBody(
    ctx: android.content.Context,
    state: PickingUiState,
    walkBy: Boolean,
    twoColumn: Boolean,
    onConfirmPlace: (List<String>) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        horizontalAlignment = Alignment.Start,
    ) {
        // Receipt rows are rebuilt from state on every recomposition and each one receives the
        // two-column flag.
        summaryReceipt(ctx, state).forEach { ReceiptRow(it, twoColumn) }
        // По ходу маршрута — что ещё впереди.
        if (walkBy && state.stopsLeft > 0) {
            // This appears only in walk-by mode while stops remain, with text built from the
            // remaining stop and rack counts.
            AheadRow(aheadText(ctx, state.stopsLeft, state.racksLeft(ctx)))
        }
    }

    // An Error kind is shown in the error tone and every other kind in the Ok tone. Unlimited
    // lines keep long notices from being cut off.
    state.notice?.let { nt ->
        ScanOutcomeBanner(
            text = nt.text,
            tone = if (nt.kind == ScanNotice.Kind.Error) OutcomeTone.Error else OutcomeTone.Ok,
            modifier = Modifier.fillMaxWidth(),
            titleMaxLines = Int.MAX_VALUE,
        )
    }
    // The error text and the unconfirmed count below are both drawn in the error color. Each
    // appears only when present or non-zero.
    state.error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.titleMedium) }
    if (state.unconfirmed.isNotEmpty()) {
        Text(
            stringResource(R.string.pick_summary_unconfirmed, state.unconfirmed.size),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.titleMedium,
        )
    }

    // Сданное: заголовок с числом позиций и единиц, затем позиции.
    val boxItems = handedItems(ctx, state)
    // The section needs both a non-null header and at least one item. Example: items with 2, 1 and
    // 4 units show 3 positions and 7 units.
    handedHeader(ctx, state)?.let { handedHeader ->
        if (boxItems.isNotEmpty()) {
            SectionHeader(
                handedHeader,
                stringResource(R.string.pick_summary_positions_units, boxItems.size, positionsWord(ctx, boxItems.size), boxItems.sumOf { it.units }),
            )
            boxItems.forEach { item -> ItemRow(item, twoColumn) }
        }
    }
    // The carried-over count appears only when it is positive.
    if (state.carriedOver > 0) {
        Text(
            stringResource(R.string.pick_summary_carried_over, state.carriedOver), modifier = Modifier.padding(horizontal = Dimens.spaceSm),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall.tnum(),
        )
    }

    // Недостача — только если она записана.
    val shortList: List<PickSummaryItem> = if (shortRecorded(state)) shortItems(ctx, state) else emptyList()
    // shortItems is called only when shortRecorded holds. The header shows the sum of shortUnits
    // across the cards.
    if (shortList.isNotEmpty()) {
        SectionHeader(stringResource(R.string.pick_receipt_short_done), units(ctx, shortList.sumOf { it.shortUnits }))
        shortList.forEach { ShortCard(it) }
    }

    // Корзина: тап по карточке подтверждает место её позиций.
    val unclosed: List<PickSummaryItem> = unclosedItems(ctx, state)
    if (unclosed.isNotEmpty()) {
        // The cart header uses state.unclosedUnits rather than summing the listed cards.
        SectionHeader(stringResource(R.string.pick_receipt_cart), units(ctx, state.unclosedUnits))
        // Keying remember on the item gives each card a stable click lambda. That lambda passes
        // the item's lineIds up to onConfirmPlace.
        unclosed.forEach { item -> val onClick = remember(item, onConfirmPlace) { { onConfirmPlace(item.lineIds) } }; CartCard(item, onClick) }
    }
    // Deferred entries get a count line in the warning color plus a hint. The main button above
    // also points back to the list.
    if (state.deferred.isNotEmpty()) {
        Text(stringResource(R.string.pick_summary_deferred_count, state.deferred.size), color = LocalDencoWarning.current.warning, style = MaterialTheme.typography.titleSmall)
        Text(stringResource(R.string.pick_summary_deferred_hint), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    }
    // Исключённое: считаем строки, а если их нет — количество.
    val asideLinesCount = state.excluded.sumOf { it.lines.takeIf { l -> l > 0 } ?: it.count }
    if (asideLinesCount > 0) {
        Text(
            asideText(ctx, asideLinesCount), modifier = Modifier.padding(horizontal = Dimens.spaceSm).padding(top = Dimens.spaceXs),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
