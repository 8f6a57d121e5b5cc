package store.denco.assembler.ui.component

/**
 * Обработчики пунктов меню пульта:
 *  - [onSettings] — настройки;
 *  - [onBalance] — баланс;
 *  - [onLogout] — выход.
 *
 * [onInspector] необязателен; по умолчанию `null`.
 */
data class AppMenu(
    val onSettings: () -> Unit,
    val onBalance: () -> Unit,
    val onLogout: () -> Unit,
    val onInspector: (() -> Unit)? = null,
)
