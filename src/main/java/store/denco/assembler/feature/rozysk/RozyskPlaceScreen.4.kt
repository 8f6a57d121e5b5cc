package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role

import store.denco.assembler.R
import store.denco.assembler.ui.component.MarketplaceLogo
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/** Одна строка заказа: возраст · логотип МП · номер заказа (+ «также в…») · флаг «следующий» · точка. */
@Composable
private fun OrderRow(
    line: RozyskSpotLine,
    taken: Boolean,
    next: Boolean,
    onClick: () -> Unit,
) {
    val p = rzPalette()
    // Modifier order matters. The background comes before the padding, so the highlight fills the
    // padded area too. Clickable also comes before the padding, so the whole row is tappable. The
    // min height keeps the row at least button height.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Rz.btnH)
            .background(if (next) p.accBg else Color.Transparent)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Rz.pcPad, vertical = Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
    ) {
        AgeMini(line.ageDays)
        MarketplaceLogo(line.marketplace, Rz.logoSm)
        // Weight 1f gives this column all leftover width, which pushes the status dot to the end
        // of the row.
        Column(Modifier.weight(1f)) {
            OrderNumber(line.mpOrderNumber)
            // The extra line appears only when alsoAt has entries. For example, ["A", "B"] becomes
            // "A, B".
            if (line.alsoAt.isNotEmpty()) {
                Text(
                    stringResource(R.string.rz_also_in, line.alsoAt.joinToString(", ")),
                    style = RzText.cab,
                    color = p.t3,
                )
            }
            // The next order gets both the accent background and this label.
            if (next) Text(stringResource(R.string.rz_next_scan), style = RzText.chip, color = p.acc)
        }
        // Точка-статус: ✓ когда «Взял», иначе пустой контур.
        Box(
            Modifier
                .size(Rz.doneDot)
                .clip(RoundedCornerShape(Rz.radiusFull))
                .background(if (taken) p.okSolid else Color.Transparent)
                .border(
                    Rz.hairline + Rz.hairline,
                    if (taken) p.okSolid else p.line2,
                    RoundedCornerShape(Rz.radiusFull),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // When taken, the border and fill share okSolid, so the dot reads as one solid disc.
            if (taken)
                Icon(
                    Icons.Outlined.Check,
                    null,
                    tint = p.okInk,
                    modifier = Modifier.size(Rz.iconSm),
                )
        }
    }
}
