package store.denco.assembler.feature.inspector

/**
 * Колбэки паса (назад, новый код, шаг, возврат по крошкам, действие, скрытие баннера);
 * по умолчанию все пустые. subscribeToBus — подписывается ли пас на шину сам.
 */
class PassCallbacks(
    val onBack: () -> Unit = {},
    val onCode: (String) -> Unit = {},
    val onStep: (String) -> Unit = {},
    val onPop: (Int) -> Unit = {},
    val onAction: (PassAction) -> Unit = {},
    val onDismissBanner: () -> Unit = {},
    val subscribeToBus: Boolean = true,
)
