package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzChip
import store.denco.assembler.ui.component.rz.RzPill
import store.denco.assembler.ui.component.rz.RzPillTone
import store.denco.assembler.ui.component.rz.pressScale
import store.denco.assembler.ui.component.rz.rememberPressSource
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzPalette
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/** Стиль кода места в карточке места. */
private val PLACE_CODE = RzText.cd.copy(fontSize = 20.sp, fontWeight = FontWeight.W700)

/** Содержимое FlowRow карточки места: код, тип места и пометка общего места. [done] — код перечёркнут. */
@Composable
internal fun FlowRowScope.placeCardFlowRow(spot: RozyskSpot, done: Boolean, p: RzPalette) {
    // Only the code is struck through when done; the chip and pill stay unchanged.
    Text(
        spot.locationCode,
        modifier = Modifier.align(Alignment.CenterVertically),
        color = p.text,
        style = PLACE_CODE.copy(textDecoration = if (done) TextDecoration.LineThrough else null),
    )
    // The Box exists so the chip can take FlowRowScope's vertical alignment, since RzChip is given
    // no modifier here.
    Box(Modifier.align(Alignment.CenterVertically), contentAlignment = Alignment.TopStart) {
        RzChip(spotKind(spot))
    }
    if (spot.general) Box(Modifier.align(Alignment.CenterVertically), contentAlignment = Alignment.TopStart) {
        RzPill(stringResource(R.string.rz_general), RzPillTone.Wait)
    }
}

/** Короткая подпись типа места для чипа. */
@Composable
fun spotKind(spot: RozyskSpot): String = stringResource(
    when {
        // Zone type is checked before kind, so a container or pallet in a RECEIVING or RETURNS
        // zone shows the zone label. The string matches are exact and case-sensitive, and any
        // other kind falls through to the cell label.
        spot.zoneType == "RECEIVING" -> R.string.wms_receiving_title
        spot.zoneType == "RETURNS" -> R.string.rz_kind_returns
        spot.kind == "container" -> R.string.stk_kind_container
        spot.kind == "pallet" -> R.string.wms_container_type_pallet
        else -> R.string.stk_kind_cell
    }
)

/** Строка «место не указано» со счётчиком [count]; тап вызывает [onClick].
 * [picked] — иконка и подпись уже собранной группы вместо предупреждения. */
@Composable
fun NoPlaceRow(count: Int, onClick: () -> Unit, picked: Boolean = false) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.btnSmRadius)
    val source = rememberPressSource()
    // The same press source drives both pressScale and clickable, so the scale follows real taps.
    // Clip comes before background, border and ripple to keep all three inside the rounded shape.
    Row(
        Modifier
            .pressScale(source)
            .fillMaxWidth()
            .heightIn(min = Rz.clientRowMin)
            .clip(shape)
            .background(p.warnBg)
            .border(Rz.hairline, p.warnSolid, shape)
            .clickable(
                interactionSource = source,
                indication = LocalIndication.current,
                role = Role.Button,
                onClick = onClick,
            )
            .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the label beside it says the same thing.
        Icon(
            if (picked) Icons.Outlined.Person else Icons.Outlined.WarningAmber,
            null, Modifier.size(Rz.iconMd), tint = p.warn,
        )
        // weight(1f) takes the free width, which pushes the count and arrow to the trailing edge
        // and lets a long label shrink instead.
        Text(
            stringResource(if (picked) R.string.rz_tr_group_picked else R.string.rz_no_place_row),
            Modifier.weight(1f), color = p.text, style = RzText.stripName,
        )
        Text(count.toString(), color = p.text, style = RzText.sgCount)
        Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null, Modifier.size(Rz.iconSm), tint = p.t3)
    }
}
