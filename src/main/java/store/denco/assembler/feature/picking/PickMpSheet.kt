/*
 * Shows a sheet for filtering picking tasks by marketplace, where each tile shows how many tasks
 * that marketplace has. When the sheet opens it asks the view model to load the counts, then draws
 * from its counts state: Loading, Failed, or Loaded with a map from marketplace key to task count.
 * Tapping a tile passes its key, or null for the all tile, to onPick. Under the tiles, a status
 * line shows loading text, a hint, or an error with a retry button.
 */
package store.denco.assembler.feature.picking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.MpTile
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzMotionSheet
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * Sheet выбора маркетплейса с числом задач по каждой площадке. null = «Все».
 */
@Composable
fun PickMpSheet(
    current: String?,
    onPick: (String?) -> Unit,
    onDismiss: () -> Unit,
    vm: PickMpViewModel = hiltViewModel(),
) {
    // Keyed on Unit, so load runs once when the sheet enters composition and not on
    // recompositions; only the retry button calls it again.
    LaunchedEffect(Unit) { vm.load() }
    val counts by vm.counts.collectAsState()
    val p = rzPalette()
    // This map is null unless counts are Loaded, so while loading or after a failure every tile
    // count below is null.
    val totals = (counts as? PickMpCounts.Loaded)?.stops

    // The height cap is 85% of the screen height, so an 800dp screen gives at most 680dp.
    RzMotionSheet(
        onDismiss = onDismiss,
        maxW = Rz.filterSheetMaxW,
        maxH = (LocalConfiguration.current.screenHeightDp * 0.85f).dp,
    ) {
        Text(
            stringResource(R.string.pick_mp_title), color = p.text, style = RzText.sheetTitle,
        )

        // The tile order is all (null) first, then wb, ozon and ym, then avito only when it
        // qualifies. With avito at 0 tasks and wb selected there are four tiles; with avito
        // selected there are five.
        val mps = buildList {
            add(null)
            addAll(listOf("wb", "ozon", "ym"))
            // Площадка вне основного списка — тайл только если у неё есть задачи или она выбрана.
            if ((totals?.get("avito") ?: 0) > 0 || current == "avito") add("avito")
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
            // The all tile sums every value in the map, including keys that have no tile. For
            // example, wb 3, ozon 2 and avito 1 give 6. A key missing from the map counts as 0.
            mps.forEach { key ->
                val count = if (key == null) totals?.values?.sum() else totals?.let { it[key] ?: 0 }
                MpTile(
                    code = key,
                    count = when (counts) {
                        // A null count lets the tile draw its loading look, and a failure shows a
                        // dot in place of a number.
                        PickMpCounts.Loading -> null
                        PickMpCounts.Failed -> "·"
                        is PickMpCounts.Loaded -> count.toString()
                    },
                    on = current == key,
                    // Площадка без задач; «Все» так не отмечается.
                    dim = key != null && count == 0,
                    onClick = { onPick(key) },
                    modifier = Modifier.weight(1f),
                )
            }
        }

        // Минимальная высота плашки = высота маленькой кнопки.
        Box(
            Modifier.heightIn(min = Rz.btnSmH),
            contentAlignment = Alignment.CenterStart,
        ) {
            // On failure the hint is replaced by an error and a small retry button, which calls
            // load again.
            if (counts == PickMpCounts.Failed) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        stringResource(R.string.pick_mp_error),
                        color = p.t2, style = RzText.illBody, modifier = Modifier.weight(1f),
                    )
                    RzButton(
                        label = stringResource(R.string.action_retry), onClick = vm::load,
                        kind = RzBtn.Neutral, small = true,
                    )
                }
            } else {
                // Once counts are Loaded, the loading text changes to the hint.
                Text(
                    stringResource(
                        if (counts == PickMpCounts.Loading) R.string.pick_mp_loading
                        else R.string.pick_mp_hint
                    ),
                    color = p.t2, style = RzText.illBody,
                )
            }
        }
    }
}
