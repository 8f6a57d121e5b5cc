/*
 * Draws the working area of the stocktake screen and its bottom control zone from
 * WmsStocktakeViewModel.UiState, and sends user actions back through the view model.
 * StocktakeWorkBody places a lazy list under an optional strip. The list holds the result banner,
 * then a tier chosen by the current step. The strip shows the cell or item being counted, and its
 * measured height is fed back into the list's top padding. StocktakeThumbZone holds the scan input
 * and the step's main button, and it sends scans to the view model unless its blocked parameter is
 * set. The thumb zone gets that flag as an argument and does not share the body's local value.
 */
package store.denco.assembler.feature.wms.stocktake

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import store.denco.assembler.R
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.scan.rememberScanInput
import store.denco.assembler.data.scan.rememberScanOutcomeFeedback
import store.denco.assembler.feature.wms.PrimaryAction
import store.denco.assembler.ui.component.OutcomeTone
import store.denco.assembler.ui.component.ScanOutcomeBanner
import store.denco.assembler.ui.component.ThumbZone
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.pickPartialInk
import store.denco.assembler.ui.theme.tnum

/** Разряды числа через неразрывный пробел. */
private fun grouped(value: Int): String = "%,d".format(value).replace(',', '\u00a0')

/**
 * Renders one step of the stocktake as a scrolling list with a strip laid over it. scannerPresent
 * decides the strip's layout: without a scanner the strip collapses to one line, and the count
 * tier is told a scanner is present only while the screen is not blocked.
 */
@Composable
fun StocktakeWorkBody(
    state: WmsStocktakeViewModel.UiState,
    step: StocktakeStep,
    lastCell: String?,
    onlyNew: Boolean,
    scannerPresent: Boolean,
    listState: LazyListState,
    viewModel: WmsStocktakeViewModel,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    // Measured strip height in pixels. It stays 0 until the strip is first laid out, so the first
    // frame has no extra top padding and the list shifts once onSizeChanged reports a size.
    var stripHeight by remember { mutableIntStateOf(0) }
    // Survives recreation. It is only set to true, through the callback handed to scanCellTier.
    var scanPrompted by rememberSaveable { mutableStateOf(false) }

    // Blocking applies only on the CountItem step, when the banner is an error or a leave is
    // pending. For example, an error banner on CellList does not block.
    val blocked = step == StocktakeStep.CountItem &&
            (state.banner?.tone == WmsStocktakeViewModel.Tone.Error || state.flow.pendingLeave != null)

    // When the strip is hidden, the offset is 0 even if stripHeight still holds an earlier
    // measurement.
    val showStrip = step != StocktakeStep.ScanCell && !blocked
    // Список начинается под полосой, которая лежит поверх него.
    val stripTop = with(density) { (if (showStrip) stripHeight else 0).toDp() }

    val values = PaddingValues(
        start = Dimens.spaceMd,
        top = Dimens.spaceMd + stripTop,
        end = Dimens.spaceMd,
        bottom = Dimens.spaceMd,
    )
    val vertical = Arrangement.spacedBy(Dimens.spaceSm)
    // The strip is declared after the list, so it draws on top of it; the top padding keeps the
    // first item from sitting under it.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        LazyColumn(
            state = listState,
            contentPadding = values,
            verticalArrangement = vertical,
        ) {
            // The banner is always the first item, under a fixed key, in every step.
            item(key = "outcome") { StocktakeBanner(state, viewModel) }
            when (step) {
                StocktakeStep.ScanCell -> scanCellTier(lastCell, scannerPresent, state, scanPrompted, { scanPrompted = true }, viewModel)
                StocktakeStep.CellList -> cellListTier(state, onlyNew, viewModel)
                // Passing false while blocked tells the count tier there is no scanner, even when
                // there is one.
                StocktakeStep.CountItem -> countItemTier(state, !blocked && scannerPresent, viewModel)
            }
        }
        // onSizeChanged writes stripHeight, which recomposes the body with a new top padding for
        // the list.
        if (showStrip) {
            StocktakeStrip(
                state = state,
                step = step,
                compact = !scannerPresent,
                modifier = Modifier.align(Alignment.TopCenter).onSizeChanged { size -> stripHeight = size.height },
            )
        }
    }
}

/** Пояс результата над списком. */
@Composable
private fun StocktakeBanner(
    state: WmsStocktakeViewModel.UiState,
    viewModel: WmsStocktakeViewModel,
) {
    val banner = state.banner
    // Info tone and a missing banner both map to Neutral.
    val tone = when (banner?.tone) {
        WmsStocktakeViewModel.Tone.Applied -> OutcomeTone.Ok
        WmsStocktakeViewModel.Tone.Warn -> OutcomeTone.Warn
        WmsStocktakeViewModel.Tone.Error -> OutcomeTone.Error
        else -> OutcomeTone.Neutral
    }
    val foundCode = state.foundCode
    val foundLabel = banner?.message?.action
    // Errors are announced assertively and all other tones politely. The banner shows busy while
    // loading or applying. The found-code button appears only when both the found code and the
    // message's action label exist, and it calls startFound with that code.
    ScanOutcomeBanner(
        text = banner?.message?.text,
        tone = tone,
        detail = banner?.message?.detail,
        titleMaxLines = 3,
        icon = iconFor(banner),
        liveRegion = if (tone == OutcomeTone.Error) LiveRegionMode.Assertive
        else LiveRegionMode.Polite,
        busy = state.loading || state.applying,
        action = if (foundCode == null || foundLabel == null) null
        else {
            { BannerAction(foundLabel) { viewModel.startFound(foundCode) } }
        },
    )
}

/** Значок пояса по тону; отложенная в очередь запись — cloud_off. */
fun iconFor(banner: WmsStocktakeViewModel.Banner?): ImageVector? {
    if (banner == null) return null
    // The when covers every Tone. Applied gets DoneAll, Warn switches icon on the queued flag, and
    // Error and Info show no icon.
    return when (banner.tone) {
        WmsStocktakeViewModel.Tone.Applied -> Icons.Filled.DoneAll
        WmsStocktakeViewModel.Tone.Warn ->
            if (banner.queued) Icons.Outlined.CloudOff else Icons.Filled.Warning
        WmsStocktakeViewModel.Tone.Error, WmsStocktakeViewModel.Tone.Info -> null
    }
}

/** Кнопка действия под сообщением пояса. */
@Composable
private fun BannerAction(label: String, onClick: () -> Unit) {
    // Full width, with height at least the minimum touch target; a long label is cut to one line.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetMin),
    ) {
        Text(
            label,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

// ── инструментальная полоса: что считаю, сколько посчитал ───────────────────

@Composable
private fun StocktakeStrip(
    state: WmsStocktakeViewModel.UiState,
    step: StocktakeStep,
    compact: Boolean,
    modifier: Modifier = Modifier,
) {
    // A null cell becomes an empty string, so the texts below never print "null".
    val cell = state.flow.cell.orEmpty()
    val row = state.flow.current
    // For example, 12 counted of 40 reads "12 / 40".
    val progress = "${state.counted} / ${state.total}"

    Surface(modifier = modifier.fillMaxWidth(), tonalElevation = Dimens.elevSheet) {
        // Свёрнутая полоса — одна строка.
        if (compact) {
            // With no current row the line shows the cell and progress. Otherwise it shows variant
            // and quantity, adding the allocated suffix only when allocated is above 0.
            val line = if (row == null) "$cell · $progress"
            else stringResource(R.string.stocktake_strip_variant_qty, row.variant, row.onHand) +
                    if (row.allocated > 0) {
                        " · ${stringResource(R.string.stocktake_allocated_suffix, row.allocated)}"
                    } else ""
            Text(
                text = line,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.targetMin)
                    .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs)
                    .semantics(mergeDescendants = true) {},
                style = MaterialTheme.typography.titleMedium.tnum(),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Leaves the Surface early so the two-line layout below is never drawn in compact
            // mode.
            return@Surface
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs)
                .semantics(mergeDescendants = true) {},
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
        ) {
            // The cell list shows the cell with progress and the unit total. The count step shows
            // the current variant with its previous quantity, and the cell on the second line.
            if (step == StocktakeStep.CellList) {
                StripLine(primary = cell, secondary = progress, primaryStrong = true)
                // Adds on-hand across all rows of the cell; rows holding 3 and 5 give 8, shown
                // through grouped.
                val onBin = state.flow.rows.sumOf { it.onHand }
                StripLine(
                    primary = stringResource(R.string.stocktake_units_in_cell, grouped(onBin)),
                    secondary = state.queued.takeIf { it > 0 }?.let {
                        stringResource(R.string.stocktake_in_queue, it)
                    },
                    primaryStrong = false,
                )
            } else {
                StripLine(
                    primary = row?.variant.orEmpty(),
                    secondary = stringResource(R.string.stocktake_was_qty, row?.onHand ?: 0),
                    primaryStrong = true,
                )
                StripLine(
                    primary = row?.allocated?.takeIf { it > 0 }?.let {
                        stringResource(R.string.stocktake_allocated_suffix, it)
                    },
                    secondary = cell,
                    primaryStrong = false,
                )
            }
        }
    }
}

/** Одна строка полосы: основной текст слева, вторичный справа. */
@Composable
private fun StripLine(primary: String?, secondary: String?, primaryStrong: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives the primary text whatever width the secondary text leaves, so the
        // primary text is the one cut with an ellipsis.
        Text(
            text = primary.orEmpty(),
            style = if (primaryStrong) {
                MaterialTheme.typography.titleMedium.tnum()
            } else {
                MaterialTheme.typography.bodyMedium.tnum()
            },
            color = if (primaryStrong) MaterialTheme.colorScheme.onSurface else pickPartialInk,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // Has no weight, so it is measured first at its natural width and stays right-aligned.
        Text(
            text = secondary.orEmpty(),
            style = if (primaryStrong) {
                MaterialTheme.typography.titleMedium.tnum()
            } else {
                MaterialTheme.typography.bodyMedium.tnum()
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            textAlign = TextAlign.End,
        )
    }
}

// ── Tier 3 · нижняя зона управления ───────────────────────────────────────────

@Composable
fun StocktakeThumbZone(
    state: WmsStocktakeViewModel.UiState,
    step: StocktakeStep,
    scannerPresent: Boolean,
    blocked: Boolean,
    viewModel: WmsStocktakeViewModel,
) {
    // Used only to sound an error outcome for scans rejected while blocked.
    val feedback = rememberScanOutcomeFeedback()
    // This is saved across recreation. This file only ever clears it to false, through the button
    // below.
    val locked = rememberSaveable { mutableStateOf(false) }
    ThumbZone {
        // Only the ScanCell step asks for a cell; every other step asks for an item or a bin.
        val isStockCell = (step == StocktakeStep.ScanCell)

        val prompt = if (isStockCell) stringResource(R.string.stk_kind_cell)
                     else stringResource(R.string.scan_target_sku_or_bin)

        // Пока экран заблокирован, любой код отвечает ошибкой вместо записи.
        rememberScanInput(
            label = prompt,
            enabled = true,
            onScan = { value -> if (blocked) feedback(ScanOutcome.ERROR) else viewModel.onScan(value) },
            onManual = { value -> if (blocked) feedback(ScanOutcome.ERROR) else viewModel.onScan(value) },
            submitLabel = stringResource(R.string.wms_scan_manual_submit),
            submitInline = !scannerPresent || locked.value,
        )

        // Hidden while blocked.
        if (!blocked) {
            OutlinedButton(
                onClick = { locked.value = false },
                modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetMin),
            ) { Text(stringResource(R.string.stk_scanner_resume)) }
        }

        when (step) {
            // Scanning a cell needs no button beyond the scan input.
            StocktakeStep.ScanCell -> Unit
            StocktakeStep.CellList -> Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
            ) {
                val other = stringResource(R.string.stocktake_other_cell)
                // Lets the user go back and pick another cell; disabled while data is loading.
                PrimaryAction(
                    label = other,
                    onClick = viewModel::reselectCell,
                    enabled = !state.loading,
                )
            }
            StocktakeStep.CountItem -> {
                val current = state.flow.current
                // The entered quantity wins, then the row's on-hand, then 0. With nothing entered
                // and on-hand 7, the button confirms 7.
                val count = state.flow.entered ?: current?.onHand ?: 0
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // With 5 allocated, a count of 3 disables the button and a count of 5 enables
                    // it. It is also disabled while a count is being applied.
                    PrimaryAction(
                        label = stringResource(R.string.stocktake_confirm_count, count),
                        onClick = viewModel::confirmCount,
                        // Нельзя подтвердить меньше, чем уже забронировано.
                        enabled = !state.applying && count >= (current?.allocated ?: 0),
                    )
                }
            }
        }
    }
}
