package store.denco.assembler.feature.wms.foundhere

/** Коллбэки экрана FC; по умолчанию — no-op. */
class FcActions(
    val back: () -> Unit = {},
    val dismiss: () -> Unit = {},
    val confirm: () -> Unit = {},
    val skip: (String) -> Unit = {},
    val showAll: () -> Unit = {},
    val retry: () -> Unit = {},
)
