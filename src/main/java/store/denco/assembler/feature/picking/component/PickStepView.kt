package store.denco.assembler.feature.picking.component

import store.denco.assembler.ui.canon.CanonStatusTone

/**
 * Баннер шага: тон и текст состояния строки.
 * [pointsDown] - показать рядом с текстом стрелку вниз.
 */
data class PickStepView(
    val tone: CanonStatusTone,
    val text: String,
    val pointsDown: Boolean = false,
)
