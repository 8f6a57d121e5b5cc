package store.denco.assembler.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Семантические цветовые слоты темы.
 */
class RzPalette(
    val dark: Boolean,

    val ground: Color,
    val base: Color,
    val raised: Color,
    val overlay: Color,
    val spot: Color,

    val well: Color,
    val text: Color,
    val t2: Color,
    val t3: Color,

    val line: Color,
    val line2: Color,

    val acc: Color,
    val accBg: Color,
    val accSolid: Color,

    val ok: Color,
    val okSolid: Color,
    val okInk: Color,
    val okBg: Color,

    val warn: Color,
    val warnBg: Color,
    val warnSolid: Color,

    val dng: Color,
    val dngBg: Color,

    val hl: Color,
    val sheen: Color,
    val aurora: Color,
    val shadow: Color,
) {
    /** [base] с альфой 0.74. */
    val glass: Color
        get() = base.copy(alpha = 0.74f)
}
