package store.denco.assembler.ui.component.rz

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/** Width of the coloured status strip at a card's leading edge. */
private val STRIP_W = 4.dp

/** Status strip at a card's leading edge, then [content]; a null [color] leaves the strip blank. */
@Composable
fun RzStatusStrip(color: Color?, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Row(modifier.height(IntrinsicSize.Min), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.width(STRIP_W).fillMaxHeight().background(color ?: Color.Transparent))
        content()
    }
}

/** Small filled badge: [label] in [fg] on [bg]. */
@Composable
fun RzBadge(label: String, bg: Color, fg: Color) {
    Text(
        label,
        Modifier
            .clip(RoundedCornerShape(Rz.chipRadius))
            .background(bg)
            .padding(horizontal = Rz.pillPadH, vertical = Rz.pillPadV),
        color = fg,
        style = RzText.pill,
    )
}

/** Zone badge: the zone letter on the accent tone. */
@Composable
fun RzZoneBadge(zone: String) {
    val p = rzPalette()
    RzBadge(zone, p.accBg, p.acc)
}

/** Empty photo frame of [w] × [h], shown where a position has no photo. */
@Composable
fun RzPhotoPlaceholder(w: Dp, h: Dp) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.chipRadius)
    Box(Modifier.size(w, h).clip(shape).background(p.well).border(Rz.hairline, p.line, shape))
}

/** Product name of [size], at most two lines. */
@Composable
fun RzName(text: String, size: TextUnit) {
    Text(
        text,
        color = rzPalette().text,
        style = RzText.nm1.copy(fontSize = size),
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
}

/** Monospaced code line of [size] (vendor code, article). */
@Composable
fun RzScore(text: String, size: TextUnit) {
    Text(
        text,
        color = rzPalette().t2,
        style = RzText.chipMono.copy(fontSize = size),
        maxLines = 1,
    )
}

/** Radio chip: [on] marks the chosen one; a disabled chip ignores taps. */
@Composable
fun RzGrip(
    on: Boolean,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    content: @Composable RowScope.() -> Unit,
) {
    val p = rzPalette()
    val shape = RoundedCornerShape(Rz.btnSmRadius)
    Row(
        modifier
            .clip(shape)
            .background(if (on) p.accBg else p.overlay)
            .border(Rz.hairline, if (on) p.acc else p.line, shape)
            .clickable(enabled = enabled, role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = Rz.spaceSm, vertical = Rz.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/** Toggle row with a round mark: [on] fills the mark; the tap calls [onClick]. */
@Composable
fun RzNullPoint(text: String, modifier: Modifier = Modifier, on: Boolean, onClick: () -> Unit) {
    val p = rzPalette()
    Row(
        modifier
            .fillMaxWidth()
            .clickable(role = Role.Switch, onClick = onClick)
            .padding(vertical = Rz.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val shape = RoundedCornerShape(Rz.radiusFull)
        Box(
            Modifier
                .size(Rz.iconSm)
                .clip(shape)
                .background(if (on) p.acc else Color.Transparent)
                .border(Rz.hairline, if (on) p.acc else p.t3, shape),
        )
        Text(text, color = if (on) p.text else p.t2, style = RzText.hint)
    }
}

/** Labelled metric bar: [value] of [max] with its [unit]; a zero [max] shows an empty bar. */
@Composable
fun RzProgress(label: String, value: Int, max: Int, unit: String) {
    val p = rzPalette()
    Column(verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(label, color = p.t2, style = RzText.cab)
            Text("$value / $max $unit".trim(), color = p.text, style = RzText.cab.copy(fontWeight = FontWeight.W600))
        }
        LinearProgressIndicator(
            progress = { if (max > 0) (value.toFloat() / max).coerceIn(0f, 1f) else 0f },
            modifier = Modifier.fillMaxWidth(),
            color = p.acc,
            trackColor = p.overlay,
        )
    }
}

/** Plain text in [RzText]'s family at [size], e.g. the ABC-class letter in a place card. */
@Composable
operator fun RzText.invoke(text: String, size: TextUnit, color: Color, weight: FontWeight? = null) {
    Text(text, color = color, style = cab.copy(fontSize = size, lineHeight = size, fontWeight = weight))
}
