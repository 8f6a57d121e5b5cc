/*
 * Draws three small marks that differ by shape alone, so they can be told apart without relying on
 * colour: a filled circle with a check, an outlined diamond with a chevron, and a thin rounded
 * bar. Each takes its ink from the caller and its size from PickSearchDimens. Each carries its own
 * PickSearchTags tag so tests can tell which mark is shown. They hold no state and need no call
 * order.
 */
package store.denco.assembler.feature.picking.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag

import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * The three colour-blind ink marks. The eye separates them by FORM alone: filled circle + check /
 * outlined diamond + arrow / hairline bar.
 */
@Composable
internal fun PickSearchSignCircle(
    ink: Color,
    glyphInk: Color,
) {
    // The clip comes before the background, so the fill is painted inside the circle rather than
    // filling the square bounds.
    Box(
        modifier =
            Modifier
                .size(PickSearchDimens.sign)
                .testTag(PickSearchTags.SIGN_CIRCLE)
                .clip(CircleShape)
                .background(ink),
        contentAlignment = Alignment.Center,
    ) {
        // A null description marks the check as decorative to accessibility services; only the
        // shape carries the meaning.
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = null,
            modifier = Modifier.size(PickSearchDimens.signGlyph),
            tint = glyphInk,
        )
    }
}

@Composable
internal fun PickSearchSignDiamond(ink: Color) {
    Box(
        modifier = Modifier.size(PickSearchDimens.sign).testTag(PickSearchTags.SIGN_DIAMOND),
        contentAlignment = Alignment.Center,
    ) {
        // The border is applied after the 45-degree rotation, so the outline turns with the square
        // and draws a diamond rather than an upright square.
        Box(
            modifier =
                Modifier
                    .size(PickSearchDimens.signSquare)
                    .rotate(45f)
                    .border(PrimitiveTokens.spacing1, ink),
        )
        // The chevron is a sibling of the rotated square, not its child, so the -45 rotation tilts
        // only the glyph: the right-pointing chevron turns counter-clockwise to point up and
        // right.
        Icon(
            imageVector = Icons.Outlined.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(PickSearchDimens.signGlyph).rotate(-45f),
            tint = ink,
        )
    }
}

@Composable
internal fun PickSearchSignBar(ink: Color) {
    // Unlike the other two marks, the bar is only as tall as signBarThickness, not a full sign
    // square. A full-radius clip rounds its two ends.
    Box(
        modifier =
            Modifier
                .width(PickSearchDimens.sign)
                .height(PickSearchDimens.signBarThickness)
                .testTag(PickSearchTags.SIGN_BAR)
                .clip(RoundedCornerShape(Dimens.radiusFull))
                .background(ink),
    )
}
