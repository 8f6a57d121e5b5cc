package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import store.denco.assembler.ui.theme.Inv
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

@Composable
fun SheetOption(
    title: String,
    sub: String,
    icon: ImageVector,
    onClick: () -> Unit,
) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.bcRadius)
    // Clip comes before background and clickable so the fill and the press ripple follow the
    // rounded shape. Padding comes last, so the whole row is the touch target, at least Inv.key
    // tall.
    Row(
        Modifier.fillMaxWidth().heightIn(min = Inv.key).clip(shape).background(p.overlay)
            .border(Rz.hairline, p.line2, shape).clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(Inv.optIcon).clip(RoundedCornerShape(Rz.btnSmRadius)).background(p.accBg),
            contentAlignment = Alignment.Center,
        ) {
            // No content description, since the title text beside it already labels the option.
            Icon(icon, null, Modifier.size(Rz.iconSm), tint = p.acc)
        }
        // Weight lets the text take the width left after the fixed-size icon box.
        Column(Modifier.weight(1f)) {
            Text(title, style = RzText.nmCard, color = p.text)
            Text(sub, style = RzText.cab, color = p.t2)
        }
    }
}
