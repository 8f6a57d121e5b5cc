package store.denco.assembler.feature.wms.boxes

/**
 * The handlers bundle the content + sheets call back into. Every handler is a
 * no-op by default so a preview/screen can wire only what it needs.
 */
data class BoxActions(
    val onBack: () -> Unit = {},
    val onPrimary: () -> Unit = {},
    val onQty: () -> Unit = {},
    val onMore: () -> Unit = {},
    val onSheet: (BoxSheet) -> Unit = {},
    val onResultAction: () -> Unit = {},
    val onQueue: () -> Unit = {},
    val onNewBox: () -> Unit = {},
    val onQtyDone: (Int) -> Unit = {},
    val onResetN: () -> Unit = {},
    val onSwitch: (Boolean) -> Unit = {},
    val onRetry: () -> Unit = {},
)
