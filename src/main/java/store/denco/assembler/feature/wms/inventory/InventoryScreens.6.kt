/*
 * Renders one full-width tappable row for a recent spot: an icon for its kind, its code in bold
 * monospace, and an optional creation time at the end.
 */
package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * The whole row is a single button, and its minimum height of Rz.btnSmH keeps the touch target
 * from shrinking with short content.
 */
@Composable
private fun RecentRow(spot: Spot, onClick: () -> Unit) {
    val p = rzPalette()
    // Clip comes before background and clickable so both the fill and the press ripple follow the
    // rounded corners, and padding comes last so it stays inside the tappable area.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Rz.btnSmH)
            .clip(RoundedCornerShape(Rz.bcRadius))
            .background(p.raised)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
    ) {
        // The null content description keeps the icon decorative, so accessibility services read
        // the row from its text.
        Icon(kindIcon(spot.kind()), null, Modifier.size(Rz.iconSm), tint = p.t2)
        // Weight 1f gives the code all leftover width, which pushes the time to the end edge.
        Text(spot.code(), Modifier.weight(1f), color = p.text, style = RzText.monoLineBold)
        // The creation time is shown only when it can be parsed.
        localTime(spot.createdAt)?.let { Text(it, color = p.t3, style = RzText.cab) }
    }
}
