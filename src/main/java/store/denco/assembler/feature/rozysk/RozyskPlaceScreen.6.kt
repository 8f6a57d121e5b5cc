/*
 * Builds the body of a sheet for one search line at a place. It starts with a header holding the
 * item photo, the order number, the marketplace logo and a pluralised age in days, followed by a
 * stack of action buttons. Each button's click handler is a lambda remembered with actions and
 * placeLabel as keys, and it passes both values to a matching lineSheet function. The primary
 * button depends on state.taken(line), and the take-all button depends on left.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.ui.component.MarketplaceLogo
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.RzPhoto
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzPalette
import store.denco.assembler.ui.theme.RzText

/**
 * The ColumnScope receiver means this must be called inside a Column, which stacks the header row
 * and the buttons vertically. sku supplies only the photo URL, and p supplies only the secondary
 * text colour.
 */
@Composable
private fun ColumnScope.LineSheetContent(
    state: RzSpotState,
    line: RozyskSpotLine,
    placeLabel: String,
    sku: RozyskSpotSku,
    left: Int,
    p: RzPalette,
    actions: RzActions,
) {
    // ── Что искать?
    Row(
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RzPhoto(
            url = sku.imageUrl,
            size = rzDev().placePhoto,
            radius = Rz.photoQueueRadius,
        )
        // weight(1f) gives the text column whatever width is left in the row after the fixed-size
        // photo.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            OrderNumber(number = line.mpOrderNumber)
            Row(
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                MarketplaceLogo(marketplace = line.marketplace, height = Rz.logoSm)
                // ageDays is passed twice, once as the quantity that selects the plural form and
                // once as the format argument. In English, 1 selects the "one" form and 5 selects
                // the "other" form.
                val daysLabel = pluralStringResource(
                    R.plurals.rz_days_seeking,
                    line.ageDays, line.ageDays,
                )
                Text(
                    text = daysLabel,
                    color = p.t2,
                    style = RzText.cab,
                )
            }
        }
    }
    // Если по строке уже что-то взято — вместо «Он это» предлагаем сбросить скан
    if (state.taken(line) > 0) {
        // Any taken count above zero shows this neutral reset button instead of the accent button.
        // A count of zero or less falls through to the else branch.
        val resetLabel = stringResource(R.string.rz_reset_scan)
        // Both captured values are remember keys, so a new actions or placeLabel rebuilds the
        // lambda rather than keeping the old one.
        val onReset = remember(actions, placeLabel) {
            { lineSheetResetScan(actions, placeLabel) }
        }
        RzButton(
            label = resetLabel,
            onClick = onReset,
            btn = RzBtn.Neutral,
            modifier = Modifier.fillMaxWidth(),
        )
    } else {
    // Основная кнопка «Он это»
    val itsHimLabel = stringResource(R.string.rz_its_him)
    val onItsHim = remember(actions, placeLabel) {
        { lineSheetItsHim(actions, placeLabel) }
    }
    RzButton(
        label = itsHimLabel,
        onClick = onItsHim,
        btn = RzBtn.Accent,
        modifier = Modifier.fillMaxWidth(),
    )
    }
    // Кнопка «взять все» — только когда их больше одного
    if (left > 1) {
        // left is both the condition and the format argument, so three remaining items show 3 in
        // the label. With 0 or 1 left, no take-all button is drawn.
        val allLabel = stringResource(R.string.rz_take_all, left)
        val onTakeAll = remember(actions, placeLabel) {
            { lineSheetTakeAll(actions, placeLabel) }
        }
        RzButton(
            label = allLabel,
            onClick = onTakeAll,
            btn = RzBtn.Neutral,
            modifier = Modifier.fillMaxWidth(),
            small = true,
        )
    }
    // Вспомогательные кнопки: «нет здесь» и «открыть заказ»
    Row(
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.Top,
    ) {
        // Both helper buttons take weight(1f) inside the Row, so they split its width equally.
        val nothereLabel = stringResource(R.string.rz_nothere_btn)
        val onNothere = remember(actions, placeLabel) {
            { lineSheetNotHere(actions, placeLabel) }
        }
        RzButton(
            label = nothereLabel,
            onClick = onNothere,
            btn = RzBtn.Neutral,
            modifier = Modifier.weight(1f),
            small = true,
        )
        val openOrderLabel = stringResource(R.string.rz_open_order)
        val onOpenOrder = remember(actions, placeLabel) {
            { lineSheetOpenOrder(actions, placeLabel) }
        }
        RzButton(
            label = openOrderLabel,
            onClick = onOpenOrder,
            btn = RzBtn.Neutral,
            modifier = Modifier.weight(1f),
            small = true,
        )
    }
    // «Все места» — последней кнопкой внизу листа
    val allPlacesLabel = stringResource(R.string.rz_all_places)
    // It is declared last in the column, so it is drawn at the bottom of the sheet below every
    // other button.
    val onAllPlaces = remember(actions, placeLabel) {
        { lineSheetAllPlaces(actions, placeLabel) }
    }
    RzButton(
        label = allPlacesLabel,
        onClick = onAllPlaces,
        btn = RzBtn.Neutral,
        modifier = Modifier.fillMaxWidth(),
        small = true,
    )
}
