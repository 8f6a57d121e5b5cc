package store.denco.assembler.feature.wms.inventory

/** Одна строка-баннер; [error] — ошибка, [retry] — с «Повторить», [offline] — офлайн. */
data class InvBanner(
    val text: String?,
    val error: Boolean,
    val retry: Boolean = false,
    val offline: Boolean = false,
)
