/*
 * Shows, for one SKU, either an accent button that takes what is still needed or, once nothing is
 * left to take but something was taken, a plate with the taken count and a reset button.
 * SkuTakeAll works out the remaining quantity from the SKU's lines and the spot state, caps it by
 * stock on hand, and sends taps to takeAllSku or resetSkuTake keyed by the SKU code. TakenPlate
 * draws only the taken case.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import kotlin.math.min

import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.rzPop
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/** "Take all" action for a SKU, or the taken plate with a reset once nothing is left to take. */
@Composable
fun SkuTakeAll(sku: RozyskSpotSku, s: RzSpotState, cabinet: String?, a: RzActions) {
    val takenIn = s.takenIn(sku)
    val code = sku.skuCode.orEmpty()
    // Each line needs at least 1 even if qtyNeeded is zero or negative, and an over-taken line
    // adds 0 instead of going negative: lines needing 3 and 0 with 1 and 0 taken give 2 + 1 = 3.
    val need = sku.lines.sumOf { (it.qtyNeeded.coerceAtLeast(1) - s.taken(it)).coerceAtLeast(0) }
    // Counts lines not yet fully taken, with the same floor of 1, and feeds the plural form of the
    // label.
    val open = sku.lines.count { s.taken(it) < it.qtyNeeded.coerceAtLeast(1) }
    // На остатке, если он задан; остаток 0 = «забирать сколько собрано».
    val want = if (sku.qtyOnHand > 0) min(need, (sku.qtyOnHand - takenIn).coerceAtLeast(0)) else need
    // Nothing is composed when nothing can be taken and nothing was taken.
    if (want == 0 && takenIn == 0) return
    val mod = Modifier.fillMaxWidth().padding(start = Rz.pcPad, end = Rz.pcPad, bottom = Rz.spaceSm)
    if (want > 0) {
        // The partial label appears only when stock caps the amount: on hand 5, taken 4, need 3
        // gives want min(3, 1) = 1.
        val label = if (want < need) stringResource(R.string.rz_take_part, want, need)
            else pluralStringResource(R.plurals.rz_take_all_sku, open, need, open)
        // The caption is shown only when a cabinet is given.
        RzButton(label, { a.takeAllSku(code) }, RzBtn.Accent, mod, caption = cabinet?.let { stringResource(R.string.rz_take_only, it) })
    } else {
        // Reached only when want is 0 and takenIn is positive.
        TakenPlate(takenIn, { a.resetSkuTake(code) }, mod)
    }
}

/** Плашка в две колонки: слева отметка о взятом количестве (вес 1, rzPop), справа — кнопка сброса. */
@Composable
private fun TakenPlate(qty: Int, onReset: () -> Unit, modifier: Modifier) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.btnSmRadius)
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) lets the plate take the width left after the reset button's minimum width.
        Row(
            Modifier.weight(1f).rzPop().heightIn(min = Rz.btnSmH).clip(shape).background(p.okBg)
                .border(Rz.hairline, p.okSolid, shape).padding(horizontal = Rz.spaceSm),
            horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Outlined.Check, null, Modifier.size(Rz.iconSm), tint = p.ok)
            Text(stringResource(R.string.rz_taken_plate, qty), color = p.text, style = RzText.fcLabel)
        }
        RzButton(stringResource(R.string.rz_fs_reset), onReset, RzBtn.Neutral, Modifier.widthIn(min = Rz.takeResetW), small = true)
    }
}
