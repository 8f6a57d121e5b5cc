package store.denco.assembler.ui.component

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Одна кнопка экрана: что показать, как выглядит и что делает.
 */
data class ActionSpec(
    val label: String,
    val kind: Kind,
    /** Размер зоны касания. */
    val size: Size = Size.Standard,
    /** `null` → универсальная иконка ошибки. */
    val icon: ImageVector? = null,
    val enabled: Boolean = true,
    /** Максимальное число строк подписи. */
    val lines: Int = 1,
    val onClick: () -> Unit,
) {
    /** Вид кнопки. */
    enum class Kind {
        /** Текстовая кнопка. */
        Text,

        /** Кнопка с обводкой. */
        Outlined,

        /** Кнопка с заливкой. */
        Filled,

        /** Иконка; подпись уходит в описание для доступности. */
        Icon,
    }

    /**
     * Standard maps to Dimens.targetMin and Glove to Dimens.targetMain as the minimum button
     * height, via minTarget.
     */
    enum class Size { Standard, Glove }
}
