/*
 * Draws one tappable marketplace tile as a centered column, with a logo or "show all" label on top
 * and a count or placeholder bar below. Colors come from rzPalette and sizes from Rz. One
 * interaction source is passed to both pressScale and clickable, so the press effect reacts to the
 * same touches the click handler records. Being active changes background, border and count color,
 * and dimming lowers alpha only on inactive tiles.
 */
package store.denco.assembler.ui.component.rz

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role

import store.denco.assembler.R
import store.denco.assembler.ui.component.MarketplaceLogo
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/** Alpha of a dimmed tile that is not active. */
private const val DIM = 0.45f

/**
 * Marketplace tile. The active tile is accent-tinted; [dim] fades the tile unless it is active.
 *
 * [code] null is the "show all" tile; [count] null shows a skeleton bar.
 */
@Composable
fun MpTile(
    code: String?,
    count: String?,
    on: Boolean,
    dim: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    val c = rzPalette()
    // One shape serves clip and border, so the hairline follows the clipped corners.
    val shape = RoundedCornerShape(Rz.btnSmRadius)
    val source = rememberPressSource()
    // Order matters: alpha sits before clip so it fades the whole tile, and padding comes last so
    // it lies inside the border and click area. With dim=true and on=false alpha is 0.45; with
    // on=true it stays 1.
    Column(
        modifier = modifier
            .pressScale(source)
            .heightIn(min = Rz.mpTileH)
            .alpha(if (dim && !on) DIM else 1f)
            .clip(shape)
            .background(if (on) c.accBg else c.overlay)
            .border(Rz.hairline, if (on) c.acc else c.line, shape)
            .clickable(
                interactionSource = source,
                indication = LocalIndication.current,
                role = Role.Tab,
                onClick = onClick,
            )
            .padding(horizontal = Rz.spaceXxs, vertical = Rz.segPadV),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The minimum height of logoBig keeps the top slot as tall as a logo even when it holds
        // the shorter label.
        Box(modifier = Modifier.heightIn(min = Rz.logoBig), contentAlignment = Alignment.Center) {
            if (code == null) Text(stringResource(R.string.misc_show_all), color = c.text, style = RzText.sgLabel)
            else MarketplaceLogo(code, size = Rz.logoBig)
        }
        // A fixed-size bar stands in for a null count so the tile keeps its height; a real count
        // is one line, in full text color only when active.
        if (count == null) Box(
            modifier = Modifier
                .size(width = Rz.mpCountSkelW, height = Rz.mpCountSkelH)
                .clip(RoundedCornerShape(Rz.spaceXxs))
                .background(c.line),
        ) else Text(
            text = count,
            color = if (on) c.text else c.t2,
            style = RzText.sgCount,
            maxLines = 1,
        )
    }
}
