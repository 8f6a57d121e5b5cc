/*
 * Presets are built from black with rising alpha, an X offset of 0.dp and a downward Y offset, and
 * offset, blur and opacity grow together.
 */
package store.denco.assembler.ui.theme.tokens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Shadow presets, from small to extra large, plus an overlay shadow.
 */
internal object ShadowTokens {
    /**
     * Alpha 0x33 is 51 of 255, about 20% opacity.
     */
    val shadowPrimitiveSm = ShadowSpec(
        offsetX = 0.dp,
        offsetY = 1.dp,
        blur = 2.dp,
        color = Color(0x33000000),
    )
    val shadowPrimitiveMd = ShadowSpec(
        offsetX = 0.dp,
        offsetY = 4.dp,
        blur = 12.dp,
        color = Color(0x4D000000),
    )
    val shadowPrimitiveLg = ShadowSpec(
        offsetX = 0.dp,
        offsetY = 8.dp,
        blur = 30.dp,
        color = Color(0x66000000),
    )
    /**
     * Shares Lg's 8.dp offset and 0x66 (about 40%) black but blurs 24.dp instead of 30.dp.
     */
    val shadowPrimitiveOverlay = ShadowSpec(
        offsetX = 0.dp,
        offsetY = 8.dp,
        blur = 24.dp,
        color = Color(0x66000000),
    )
    val shadowPrimitiveXl = ShadowSpec(
        offsetX = 0.dp,
        offsetY = 16.dp,
        blur = 48.dp,
        color = Color(0x80000000),
    )
}
