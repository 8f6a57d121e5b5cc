package store.denco.assembler.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Расширение палитры DENCO предупреждающими цветами, которых нет в
 * стандартной Material 3.
 *
 * @property warning сплошной тон предупреждения.
 * @property warningContainer мягкий фон для элементов с предупреждением.
 */
data class DencoWarningColors(
    val warning: Color,
    val warningContainer: Color,
)
