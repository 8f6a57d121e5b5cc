package store.denco.assembler.ui.theme

import androidx.compose.runtime.Composable

/**
 * Доступ к расширенным токенам DENCO через `DencoTheme.*`.
 *
 * Стандартная Material 3 не содержит семантических цветов предупреждения.
 * Эти токены живут в [DencoWarningColors] и берутся из CompositionLocal, чтобы
 * не смешивать их со стандартными полями `MaterialTheme.colorScheme`.
 *
 * Использование: `DencoTheme.dencoWarning.warning`,
 * `DencoTheme.dencoWarning.warningContainer` — только внутри `@Composable` функции.
 */
object DencoTheme {

    /**
     * Текущий набор дополнительных цветов DENCO (роли [DencoWarningColors.warning]
     * и [DencoWarningColors.warningContainer]).
     *
     * @return текущие цветовые токены warning-набора.
     */
    val dencoWarning: DencoWarningColors
        @Composable
        get() = LocalDencoWarning.current
}
