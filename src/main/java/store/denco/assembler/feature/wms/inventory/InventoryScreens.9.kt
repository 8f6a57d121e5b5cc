/*
 * Renders the inventory count screens in Compose: a placeholder while a count sheet is being
 * prepared, and the blind counting screen itself. Both only read the InvUi snapshot and send every
 * user action (back, retry, open or save a row, ask, focus a box) through InvActions callbacks.
 * CountScreen builds one LazyColumn of keyed items in a fixed order: banner, place header, then
 * either the empty notice or progress, hints, the last counted row, a foreign flash, box summary
 * or focus, and position cards. A gate bar pinned below the list offers closing, which depends on
 * how many rows have been counted.
 */
package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBar
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzNotice
import store.denco.assembler.ui.component.rz.RzPanel
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * RzBar is emitted before and outside the Column, so how the two are stacked depends on the
 * caller's layout; the cancel button calls actions.back, so cancel and back do the same thing.
 */
@Composable
private fun LoadingScreen(actions: InvActions) {
    RzBar(
        title = "Ревизия",
        right = "подготовка",
        onBack = actions.back,
        onScan = null,
    )
    Column(
        modifier = Modifier.fillMaxSize().padding(rzDev().pad),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        RzNotice(
            title = "Готовим ревизию…",
            icon = kindIcon("inventory"),
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                text = "Лист создан, заполняем данные — обычно несколько секунд.",
                color = rzPalette().t2,
                style = RzText.body,
            )
        }
        RzPanel {
            RzButton(
                text = stringResource(R.string.inv_cancel),
                onClick = actions.back,
                variant = RzBtn.Ghost,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

@Composable
private fun CountScreen(ui: InvUi, actions: InvActions) {
    val palette = rzPalette()
    // With no spot the screen returns early and draws nothing, not even the top bar.
    val spot = ui.spot ?: return
    // Any pending recount switches the title strings and hides the close button in the gate bar.
    val correcting = ui.recount.isNotEmpty()
    val shown = ui.shown
    // The empty notice appears only when the server sent neither spot lines nor extras. Closing in
    // the gate bar is enabled by the same flag or once every row has been counted.
    val serverHadLines = spot.lines.isNotEmpty() || ui.extras.isNotEmpty()
    val serverEmpty = !serverHadLines
    val showEmpty = serverEmpty

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
    ) {
        RzBar(
            title = stringResource(if (correcting) R.string.inv_recount_title else R.string.inv_count_title),
            right = stringResource(if (correcting) R.string.inv_recount_right else R.string.inv_blind),
            onBack = actions.back,
        )

        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(
                rzDev().pad,
                Rz.spaceXs,
            ),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        ) {
            // The fixed keys here must not clash with keys produced by rowKey, because LazyColumn
            // requires every item key to be unique.
            item(key = "banner") { BannerSlot(ui, actions.retry) }
            item(key = "head") {
                PlaceHeader(
                    place = kind(spot),
                    code = code(spot),
                    carrier = if (spot.huId == null) {
                        null
                    } else {
                        spot.location.code
                    },
                    chips = listOf(stringResource(R.string.inv_seen_hidden)),
                )
            }

            if (showEmpty) {
                item(key = "empty") {
                    RzNotice(
                        title = stringResource(R.string.inv_empty_title),
                        icon = kindIcon("box"),
                        ok = true,
                    ) {
                        Text(
                            text = stringResource(R.string.inv_empty_body),
                            color = palette.t2,
                            style = RzText.why,
                        )
                    }
                }
            } else {
                item(key = "progress") { ProgressCard(ui) }

                if (ui.many) {
                    item(key = "many") { ManyHeadsHint(ui, palette) }
                }

                // A stale last key that no longer matches any row shows nothing rather than
                // failing.
                ui.last?.let { lastKey ->
                    ui.rows.firstOrNull { it.key == lastKey }?.let { row ->
                        item(key = "last") { JustCounted(row, ui) }
                    }
                }
                ui.foreign?.let { hid ->
                    item(key = "foreign") { ForeignFlash(hid, palette) }
                }

                // Сводка по ящикам — только пока не открыт отдельный ящик.
                if (ui.boxes.isNotEmpty() && ui.focusBox == null) {
                    // The summary and the BoxFocus item never appear together, because the summary
                    // needs focusBox to be null.
                    item(key = "boxes") { BoxSummary() }
                }

                ui.focusBox?.let { focus ->
                    item(key = "focus") {
                        BoxFocus(spot, focus, palette, actions)
                    }
                }

                // Cards come from ui.shown, which may be a subset, while canClose below checks
                // every entry in ui.rows.
                items(shown, key = { rowKey(it) }) { row ->
                    val boxFocused = row.key.startsWith("u:") && row.key.drop(2) == ui.focusBox
                    val uncounted = row.counted == null
                    PositionCard(
                        row = row,
                        open = row.key == ui.openKey,
                        correcting = ui.recount.isNotEmpty(),
                        fresh = row.key == ui.freshKey,
                        onToggle = { actions.onOpen(if (row.key == ui.openKey) null else row.key) },
                        onSave = actions.onSave,
                        modifier = Modifier.fillParentMaxWidth(),
                        // Единицы ящика доступны только внутри открытого ящика.
                        eligible = !(row.key.startsWith("u:") && ui.focusBox != row.key.drop(2)),
                        onAsk = if (uncounted) {
                            { actions.onAsk(row.key) }
                        } else {
                            null
                        },
                        head = row.expId != null,
                        onExpand = if (boxFocused) {
                            { actions.onFocusBox(null) }
                        } else if (row.key.startsWith("u:")) {
                            { actions.onFocusBox(row.key.drop(2)) }
                        } else {
                            null
                        },
                    )
                }
            }
        }

        RzPanel {
            GateBar(
                ui = ui,
                actions = actions,
                showClose = !correcting,
                canClose = showEmpty || ui.rows.all { it.counted != null },
            )
        }
    }
}
