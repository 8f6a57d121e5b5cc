/*
 * Renders a card that offers to resume an inventory count at a spot. It shows the spot's kind, its
 * code and how many of its lines have been counted. Its button passes that same code to
 * actions.open.
 */
package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Inv
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzPalette
import store.denco.assembler.ui.theme.RzText

@Composable
internal fun ResumeCard(actions: InvActions, spot: Spot, palette: RzPalette) {
    // Exactly one of the two resume buttons below renders: with bigFont off it sits at the end of
    // the row, and with it on it moves under the row at full width, presumably so larger text
    // keeps room.
    val bigFont = rzDev().bigFont
    Column(Modifier.padding(Rz.SpaceSm), verticalArrangement = Arrangement.spacedBy(Rz.SpaceXs)) {
        Row(horizontalArrangement = Arrangement.spacedBy(Rz.SpaceSm), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(Inv.IconTile).clip(RoundedCornerShape(Rz.BtnSmRadius)).background(palette.accBg),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Outlined.Sync, null, Modifier.size(Rz.IconMd), tint = palette.acc) }
            // weight(1f) gives the text column all the row width the icon tile and the inline
            // button leave over, which keeps the button pinned to the end.
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.inv_resume_label), color = palette.t3, style = RzText.cab)
                Text(kindLabel(kind(spot)), color = palette.text, style = RzText.fcLabel)
                Text(code(spot), color = palette.text, style = RzText.monoLineBold)
                // A line counts once it has at least one attempt; lines with attempts 0, 2 and 1
                // give 2. That figure is shown against spot.total, which comes from the spot
                // itself rather than from the size of this list.
                val counted = spot.lines.count { it.attempts > 0 }
                Text(stringResource(R.string.inv_counted_of, counted, spot.total), color = palette.t2, style = RzText.cab)
            }
            if (!bigFont) RzButton(stringResource(R.string.inv_resume_btn), { actions.open(code(spot)) }, RzBtn.Accent, primary = true)
        }
        if (bigFont) RzButton(stringResource(R.string.inv_resume_btn), { actions.open(code(spot)) }, RzBtn.Accent, Modifier.fillMaxWidth(), primary = true)
    }
}
