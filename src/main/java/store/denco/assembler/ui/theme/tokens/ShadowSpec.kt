package store.denco.assembler.ui.theme.tokens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Shadow specification: offset, blur radius and shadow color.
 */
data class ShadowSpec(
    val offsetX: Dp,
    val offsetY: Dp,
    val blur: Dp,
    val color: Color,
)
