/*
 * Renders two Compose pieces for the place screen: a small age badge and a bottom sheet for one
 * line of a spot. The sheet reads everything from RzSpotState. It finds the SKU that holds the
 * requested line and counts that SKU's lines not yet taken by comparing s.taken with qtyNeeded. It
 * then draws one grip per line of that SKU. Taps leave only through RzActions: openLineSheet(null)
 * on dismissal or before buyNow, and wishSku for the follow toggle.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzGrip
import store.denco.assembler.ui.component.rz.RzNullPoint
import store.denco.assembler.ui.component.rz.RzSheet
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzAge
import store.denco.assembler.ui.theme.rzPalette

/** Мини-бейдж возраста: число дней и единица под ним, в цветах [rzAge] для текущей палитры. */
@Composable
fun AgeMini(days: Int) {
    // Colours come from rzAge for the day count and the current palette's dark flag: age.top fills
    // the badge and age.ink colours both texts.
    val age = rzAge(days, rzPalette().dark)
    Column(
        Modifier
            .width(Rz.ageMiniW)
            .clip(RoundedCornerShape(Rz.chipRadius))
            .background(age.top)
            .padding(vertical = Rz.spaceXxs),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(days.toString(), style = RzText.stepNum, color = age.ink)
        // The unit line reuses the cab style but overrides size and line height, giving 10sp text
        // on 12sp lines.
        Text(stringResource(R.string.rz_age_unit), style = RzText.cab.copy(fontSize = 10.sp, lineHeight = 12.sp), color = age.ink)
    }
}

/** Шит строки: ищет SKU, в котором есть строка [lineId]; если такого нет — ничего не показывает.
 *  Закрытие шита сбрасывает открытую строку. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun LineSheet(s: RzSpotState, lineId: String, a: RzActions) {
    val palette = rzPalette()
    // The early return emits nothing, not even an empty sheet. If several SKUs contain the line,
    // the first in spot order wins.
    val sku = s.spot.skus.firstOrNull { l -> l.lines.any { it.lineId == lineId } } ?: return
    // first cannot throw here, since the same predicate just matched inside this SKU.
    val line = sku.lines.first { it.lineId == lineId }
    // сколько строк SKU ещё не набрано (нужно минимум 1)
    val open = sku.lines.count { s.taken(it) < it.qtyNeeded.coerceAtLeast(1) }
    RzSheet(onDismiss = { a.openLineSheet(null) }) {
        Column(Modifier.padding(Rz.space2xl), verticalArrangement = Arrangement.spacedBy(Rz.spaceSm)) {
            Text(sku.name, style = RzText.bodyMd, color = palette.fg2)
            Text(line.variantName, style = RzText.h3, color = palette.fg)
            Spacer(Modifier.height(Rz.spaceXxs))
            Text(line.condition.label(), style = RzText.bodySm, color = palette.fg2, modifier = Modifier.testTag("rz-line-condition"))
            if (line.explainer != null) {
                Text(stringResource(R.string.rz_line_explainer), style = RzText.bodySm, color = palette.fg2,
                    modifier = Modifier.padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs)
                        .background(palette.surface2, RoundedCornerShape(Rz.rControl)).padding(Rz.spaceSm).testTag("rz-line-explainer"))
            }
            // The note appears only when at least two lines remain open, and it receives that
            // count as its format argument.
            if (open > 1) {
                Text(stringResource(R.string.rz_group_note, open), style = RzText.bodySm, color = palette.fg2, modifier = Modifier.testTag("rz-group-note"))
            }
            FlowRow(
                Modifier.fillMaxWidth().testTag("rz-radio-grip"),
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs), verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            ) {
                // Every line of the SKU gets a grip, including the one already open; i only feeds
                // the test tag.
                sku.lines.withIndex().forEach { (i, rl) ->
                    val closed = s.taken(rl) >= rl.qtyNeeded.coerceAtLeast(1)
                    // indexOf plus one gives a 1-based label, so a line found at index 2 reads
                    // "#3".
                    val name = "#${sku.lines.indexOf(rl) + 1}"
                    // The grip for lineId shows as selected. A tap closes the sheet first, then
                    // calls buyNow for the tapped line, which may differ from lineId. Closed lines
                    // are disabled and also guarded inside onClick.
                    RzGrip(
                        on = rl.lineId == lineId, enabled = !closed,
                        modifier = Modifier.defaultMinSize(minHeight = 36.dp).testTag("rz-radio-$i"),
                        onClick = { if (!closed) { a.openLineSheet(null); a.buyNow(rl) } },
                    ) {
                        Text(if (closed) "$name — набран" else "$name ›",
                            style = RzText.tiny, color = if (closed) palette.head else palette.fg2, fontWeight = if (closed) FontWeight.W700 else FontWeight.W600)
                    }
                }
            }
            val radios = stringResource(R.string.rz_aside_radios)
            val follow = s.isFollowingLine(lineId)
            // When the line is followed, the text comes from a resource with radios as its
            // argument. Otherwise it is built inline.
            val toast = if (follow) stringResource(R.string.rz_toast_followed, radios) else "$radios — следим"
            // The click always calls wishSku with this SKU and line, whatever the current follow
            // state; on only reflects that state.
            RzNullPoint(toast, Modifier.padding(top = Rz.spaceXs).testTag("rz-line-follow"), on = follow, onClick = { a.wishSku(sku.id, lineId) })
        }
    }
}
