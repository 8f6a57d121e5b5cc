package store.denco.assembler.feature.wms.inventory

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.theme.Inv
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * Клавиша клавиатуры: при [ok] залита сплошным цветом без рамки, иначе — полупрозрачная с рамкой.
 */
@Composable
private fun Key(
    modifier: Modifier,
    onClick: () -> Unit,
    ok: Boolean = false,
    enabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    val c = rzPalette()
    // The same shape is used for clipping and for the border, so the outline follows the rounded
    // corners.
    val shape = RoundedCornerShape(Rz.btnSmRadius)
    // Clip comes before background and clickable, so the fill and the press ripple stay inside the
    // rounded shape. A disabled key looks the same and only ignores clicks.
    Box(
        modifier
            .height(Inv.key)
            .clip(shape)
            .background(if (ok) c.okSolid else c.overlay)
            .border(Rz.hairline, if (ok) Color.Transparent else c.line2, shape)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { content() }
}

/**
 * Shows a lock icon beside the text. In big-font mode it renders nothing and takes no space.
 */
@Composable
fun LockNote(text: String) {
    // В режиме крупного шрифта заметка не показывается.
    if (rzDev().bigFont) return
    val c = rzPalette()
    // Top alignment keeps the icon beside the first line when the text wraps.
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs)) {
        // The icon is decorative; the text carries the meaning.
        Icon(Icons.Outlined.Lock, contentDescription = null, modifier = Modifier.size(Rz.iconSm), tint = c.t3)
        Text(text, color = c.t3, style = RzText.cab)
    }
}
