package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import store.denco.assembler.ui.component.rz.RzChip
import store.denco.assembler.ui.theme.Inv
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzPalette
import store.denco.assembler.ui.theme.RzText

/**
 * Header for a place: an icon tile for its kind, then the kind label, code, optional chips and
 * optional note.
 */
@Composable
internal fun PlaceHeader(
    p: RzPalette,
    kind: String,
    code: String,
    chips: List<String>,
    note: String? = null,
) {
    Row(
        modifier = Modifier.padding(Rz.noticePad),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(Inv.iconTile)
                .clip(RoundedCornerShape(Rz.btnSmRadius))
                .background(p.accSolid),
            contentAlignment = Alignment.Center,
        ) {
            // The icon has no content description because the same kind is also shown as text by
            // kindLabel below.
            Icon(
                kindIcon(kind),
                contentDescription = null,
                modifier = Modifier.size(Rz.iconMd),
                tint = Color.White,
            )
        }
        // weight(1f) gives the text column all the width left after the fixed-size icon tile.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
        ) {
            Text(
                kindLabel(kind),
                style = RzText.cab,
                color = p.t3,
            )
            Text(
                code,
                style = Inv.code,
                color = p.text,
            )
            // An empty list adds no Row at all, so the column's spacedBy gap is not spent on an
            // empty child.
            if (chips.isNotEmpty()) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Rz.chipGap),
                    verticalAlignment = Alignment.Top,
                ) {
                    chips.forEach { RzChip(it) }
                }
            }
            // A null note adds no line and no extra gap.
            if (note != null) {
                Text(note, style = RzText.cab, color = p.t3)
            }
        }
    }
}
