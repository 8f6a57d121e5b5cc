/*
 * Renders one SKU group on the placement screen as a stack: a tappable header with the photo,
 * name, chips and barcodes, then a gauge of pieces taken, then the take-all control, and finally
 * either the order rows or a collapsed button. The composable keeps no state of its own. Taken
 * counts come from state, selection comes from selectedLineId, and the gauge figures come from the
 * caller's takenPcs and totalCount. All taps leave through actions: the header and the collapsed
 * button call onShowSku, and each order row calls onLineSelect.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzDev
import store.denco.assembler.ui.component.rz.RzPill
import store.denco.assembler.ui.component.rz.RzPillTone
import store.denco.assembler.ui.component.rz.RzPhoto
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzPalette
import store.denco.assembler.ui.theme.RzText

// Content of one SKU group on the spot placement screen: photo, name, chips, taken gauge and
// either the order rows or the button that shows the orders.
@Composable
 internal fun SkuGroupContent(
        actions: RzActions,
        sku: RozyskSpotSku,
        chipsBelow: Boolean,
        state: RzSpotState,
        takeAllLabel: String,
        showLines: Boolean,
        dev: RzDev,
        palette: RzPalette,
        barcodeLabel: String,
        totalCount: Int,
        takenPcs: Int,
        selectedLineId: String?,
    ) {
        // The order of children inside this Column is the on-screen order: header, then optional
        // chips, then gauge, then take-all, then lines or button.
        Column {
            // glpick-place-card: фото + название + чипы.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(role = Role.Button) { actions.onShowSku(sku) }
                    .padding(Rz.pcPad),
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
                verticalAlignment = Alignment.Top,
            ) {
                // The photo size comes from dev rather than a fixed theme value, so the header's
                // height follows that setting.
                RzPhoto(sku.imageUrl, size = dev.placePhoto, radius = Rz.photoQueueRadius)
                // The weight(1f) lets the text column take whatever width the photo leaves, so
                // long names wrap instead of pushing the photo off screen.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(Rz.nameGap),
                ) {
                    // glpick-place-name: пустое или пробельное название → код SKU.
                    Text(
                        text = sku.productName.orEmpty().ifBlank { sku.skuCode.orEmpty() },
                        style = RzText.seekName,
                        color = palette.text,
                    )
                    // glpick-place-chips: размер/цвет — под названием, либо под карточкой (chipsBelow).
                    if (!chipsBelow) CueChips(size = sku.size, color = sku.color)
                    // glpick-seek-barcodes.
                    BarcodeTail(sku.barcodes, barcodeLabel = barcodeLabel)
                }
            }
            // Only one of the two CueChips calls can run for a given chipsBelow, so the chips
            // never appear twice.
            if (chipsBelow) {
                // These chips share the gauge row's side and bottom padding, so they line up with
                // it under the card.
                CueChips(
                    size = sku.size, color = sku.color,
                    modifier = Modifier.fillMaxWidth().padding(start = Rz.pcPad, end = Rz.pcPad, bottom = Rz.spaceSm),
                )
            }

            // glpick-place-stock: гейдж N/M взято, выше строк заказов.
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = Rz.pcPad, end = Rz.pcPad, bottom = Rz.spaceSm),
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The track is one and a half times ageGaugeH tall. The rounded clip also trims
                // the inner fill, because the fill is drawn as a child of this Box.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(Rz.ageGaugeH + Rz.ageGaugeH / 2)
                        .clip(RoundedCornerShape(Rz.radiusFull))
                        .background(palette.overlay),
                ) {
                    // The fill width is takenPcs divided by totalCount. For example, 3 taken of 4
                    // fills 0.75 of the track. A totalCount of 0 gives an empty track instead of
                    // dividing by zero.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(fraction = if (totalCount == 0) 0f else takenPcs.toFloat() / totalCount)
                            .fillMaxHeight()
                            .background(palette.okSolid),
                    )
                }
                // The label is built from two spans: the taken count is large, bold and in the
                // main text colour, and "/total" is in the secondary colour. For example, 3 of 4
                // reads "3" followed by "/4".
                Text(
                    buildAnnotatedString {
                        withStyle(SpanStyle(color = palette.text, fontSize = 24.sp, fontWeight = FontWeight.W700)) {
                            append(takenPcs.toString())
                        }
                        withStyle(SpanStyle(color = palette.t2)) {
                            append("/$totalCount")
                        }
                    },
                    style = RzText.monoLineBold,
                )
                // This caption follows the N/M figure in the same row and uses the dimmest text
                // colour.
                Text(
                    stringResource(R.string.pick_place_taken_label),
                    style = RzText.cab,
                    color = palette.t3,
                )
            }

            // glpick-takeall.
            SkuTakeAll(sku, state, takeAllLabel, actions)

            // When showLines is false, every order row is replaced by a single button, and that
            // button opens the same SKU view as tapping the header.
            if (showLines) {
                // glpick-place-line — строки заказов, раскрыто; тап по строке выбирает её.
                sku.lines.forEach { line ->
                    val done = state.taken(line) >= line.qtyNeeded.coerceAtLeast(1)
                    val selected = line.lineId == selectedLineId
                    // The done check treats a qtyNeeded of 0 or less as 1, so such a line counts
                    // as done only after at least one piece is taken. Selection compares lineId
                    // with selectedLineId, so a null selectedLineId marks no row.
                    OrderRow(
                        line,
                        done,
                        selected,
                        {
                            actions.onLineSelect(line)
                            // A lambda returns its last expression, so this explicit Unit makes
                            // the callback return Unit whatever onLineSelect returns.
                            Unit
                        },
                    )
                }
            } else {
                // Кнопка-развёртка вместо строк.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Rz.btnSmH)
                        .clickable(role = Role.Button) { actions.onShowSku(sku) }
                        .padding(horizontal = Rz.pcPad),
                    horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The number of order lines is passed twice: once to pick the plural form and
                    // once as the number in the text.
                    RzPill(pluralStringResource(R.plurals.rz_orders_count, sku.lines.count(), sku.lines.count()), tone = RzPillTone.Wait)
                    // The accent colour marks this text as the action. The tap itself is handled
                    // by the whole Row, whose minimum height is btnSmH.
                    Text(
                        stringResource(R.string.rz_show_orders),
                        style = RzText.btnSm,
                        color = palette.acc,
                    )
                }
            }
        }
    }
