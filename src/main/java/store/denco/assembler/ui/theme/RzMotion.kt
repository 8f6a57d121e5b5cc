/*
 * Collects animation settings as constants that every caller shares: durations in milliseconds,
 * easing curves, scrim alphas, and pairs of spring stiffness and damping. The object holds no
 * state and needs no particular call order.
 */
package store.denco.assembler.ui.theme

import androidx.compose.animation.core.CubicBezierEasing

/**
 * Параметры анимаций.
 */
object RzMotion {
    const val APPEAR_MS = 260
    val appear = CubicBezierEasing(0.2f, 0f, 0f, 1f)
    /**
     * Six steps of 32 ms span 192 ms. This step is a Long, while the other durations are Int.
     */
    const val APPEAR_STEP_MS = 32L
    const val APPEAR_COUNT = 6
    const val CROSSFADE_MS = 160
    const val SCRIM_MS = 200
    const val SCRIM_DARK = 0.62f
    const val SCRIM_LIGHT = 0.50f

    /** Пружина листа. */
    const val SHEET_STIFF = 400f
    const val SHEET_DAMP = 0.9f

    /** Пружина «дёрга». */
    const val POP_STIFF = 700f
    const val POP_DAMP = 0.5f

    /** Нажатие: scale(.97) за 80ms, отпускание — пружиной. */
    const val PRESS_SCALE = 0.97f
    const val PRESS_DOWN_MS = 80
    const val PRESS_UP_DAMP = 0.55f
    const val PRESS_UP_STIFF = 1500f

    /** sheetOut = cubic-bezier(.3,0,.8,.15). */
    const val SHEET_OUT_MS = 240
    val sheetOut = CubicBezierEasing(0.3f, 0f, 0.8f, 0.15f)

    const val ROW_COLOR_MS = 160
}
