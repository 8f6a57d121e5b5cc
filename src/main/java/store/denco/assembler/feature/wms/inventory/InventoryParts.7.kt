package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Inv
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

@Composable
private fun BannerRow(
    text: String,
    icon: ImageVector,
    bg: Color,
    border: Color,
    ink: Color,
    shape: RoundedCornerShape,
    action: (@Composable () -> Unit)? = null,
) {
    val p = rzPalette()
    // The minimum height lets wrapped text grow the row, but it never drops below the slot less
    // one extra-small space. Clip comes before background so the fill follows the rounded shape.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Inv.bannerSlot - Rz.spaceXxs)
            .clip(shape)
            .background(bg)
            .border(Rz.hairline, border, shape)
            .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXxs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the text beside it carries the message.
        Icon(icon, null, Modifier.size(Rz.iconSm), tint = ink)
        // Weight makes the text take the leftover width, so the action stays at the end edge
        // instead of being pushed out by long text.
        Text(
            text,
            modifier = Modifier.weight(1f),
            color = p.text,
            style = RzText.whyBold,
        )
        // With no action, nothing is drawn after the text.
        action?.invoke()
    }
}

/* ─────────── Green plate with a check icon, title and body ─────────── */

@Composable
internal fun GreenPlate(title: String, body: String) {
    // The dark palette ends the gradient on a darker green than the light palette does.
    val endC = if (rzPalette().dark) PrimitiveTokens.green800 else PrimitiveTokens.green700
    Column(
        Modifier
            .fillMaxWidth()
            .background(
                Brush.linearGradient(
                    listOf(PrimitiveTokens.green600, endC),
                ),
            )
            .padding(horizontal = rzDev().pad, vertical = Rz.spaceMd),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        horizontalAlignment = Alignment.Start,
    ) {
        // A full radius clips this box to a circle behind the check icon.
        Box(
            Modifier
                .size(Rz.plateCheck)
                .clip(RoundedCornerShape(Rz.radiusFull))
                .background(Color.White.copy(alpha = 0.2f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Outlined.Check, null, Modifier.size(Rz.iconMd), tint = Color.White)
        }
        Text(title, color = Color.White, style = RzText.illTitle)
        Text(body, color = Color.White.copy(alpha = 0.93f), style = RzText.why)
    }
}
