package store.denco.assembler.feature.wms

/**
 * То, что нужно ленте для отрисовки: состояние экрана, флаги строки
 * и обработчики её действий.
 */
class FeedContext(
    val state: WmsStockViewModel.UiState,
    val enabled: Boolean,
    val unreadable: Boolean,
    val restOpen: Boolean,
    val onToggleRest: () -> Unit,
    val onUndo: () -> Unit,
    val onShowContents: () -> Unit,
)
