/*
 * Draws the body of one place card from a RozyskSpot: an optional age tile on the left and a text
 * column that takes the rest of the width. The column stacks a flow row of header items, a line
 * counting the spot's orders and goods, the first pallet line built from treeGroups over the
 * spot's units, and a row of product thumbnails with a pill counting the spot's other orders. When
 * compact is true, only the header flow row and the counts line are drawn.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzPhoto
import store.denco.assembler.ui.component.rz.RzPill
import store.denco.assembler.ui.component.rz.RzPillTone
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzPalette
import store.denco.assembler.ui.theme.RzText

// Содержимое карточки места. В компактном режиме плашка возраста, строка паллета
// и ряд миниатюр не показываются.
@Composable
private fun PlaceCardContent(spot: RozyskSpot, compact: Boolean, palette: RzPalette) {
    // Высота строки — по детям, чтобы плашка возраста тянулась на всю карточку.
    Row(
        Modifier
            .heightIn(min = Rz.placeCardMinH)
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        if (!compact) {
            // fillMaxHeight only reaches the card's full height because the parent Row measures at
            // IntrinsicSize.Min, so the tile stretches to the tallest sibling instead of filling
            // unbounded space.
            AgeTile(spot.oldestAgeDays, Rz.ageW, Modifier.fillMaxHeight())
        }
        // weight(1f) gives the column whatever width the fixed-width age tile leaves, or the whole
        // row when compact drops the tile.
        Column(
            Modifier
                .weight(1f)
                .padding(horizontal = Rz.spaceSm, vertical = Rz.cardInsetV),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
            horizontalAlignment = Alignment.Start,
        ) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
            ) {
                // The FlowRow scope is passed in as this, so PlaceCardFlowRow can emit children
                // that wrap inside this flow row; compact and palette go along unchanged.
                PlaceCardFlowRow(spot, compact, palette, this)
            }

            // Агрегат: «N заказов · M товаров».
            val meta = listOf(
                pluralStringResource(R.plurals.rz_orders_count, spot.ordersCount, spot.ordersCount),
                pluralStringResource(R.plurals.rz_goods_count, spot.skus.size, spot.skus.size),
            ).joinToString(" · ")
            // Each plural call uses its count twice, once to choose the plural form and once as
            // the format argument; the goods figure is the size of skus, not a sum of unit
            // quantities.
            Text(meta, color = palette.t2, style = RzText.cab)

            // Первая группа единиц, стоящая на паллете: код паллета, число коробов и штук.
            if (!compact) {
                // Only the first group that has a pallet is shown; if no group has one,
                // firstOrNull returns null and the whole pallet line is skipped.
                treeGroups(spot.units).firstOrNull { it.pallet != null }?.let { group ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RzCode(group.pallet ?: "", 14)
                        // The box count picks its plural form from group.boxes.size, and the
                        // quantity comes from group.qty.
                        Text(
                            "› " + pluralStringResource(
                                R.plurals.rz_tr_boxes, group.boxes.size, group.boxes.size,
                            ) + " · " + stringResource(R.string.rz_tr_qty, group.qty),
                            color = palette.t2,
                            style = RzText.cab,
                        )
                    }
                }
            }

            // До трёх миниатюр товаров, остальные — чипом «+N»; рядом пилюля прочих заказов места.
            if (!compact) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // With five skus, three photos are drawn here and the chip below reads
                        // "+2"; with three or fewer, no chip appears.
                        spot.skus.take(3).forEach { sku ->
                            RzPhoto(sku.imageUrl, Rz.placeThumb, Rz.radiusFull)
                        }
                        if (spot.skus.size > 3) {
                            Box(
                                Modifier
                                    .size(Rz.placeThumb)
                                    .clip(RoundedCornerShape(Rz.radiusFull))
                                    .background(palette.overlay),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text("+${spot.skus.size - 3}", color = palette.t2, style = RzText.chip)
                            }
                        }
                    }
                    // The pill counts the spot's other orders, so an ordersCount of 4 passes 3,
                    // and a single order shows no pill.
                    if (spot.ordersCount > 1) {
                        RzPill(
                            stringResource(R.string.rz_along, spot.ordersCount - 1),
                            RzPillTone.Declared,
                        )
                    }
                }
            }
        }
    }
}
