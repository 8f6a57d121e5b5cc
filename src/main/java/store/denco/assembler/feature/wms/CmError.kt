package store.denco.assembler.feature.wms

/**
 * Ошибка загрузки экрана.
 */
data class CmError(
    val title: String,
    val detail: String? = null,
    val offline: Boolean = false,
    /** Код для повторной загрузки; null → нечего перезагружать. */
    val retryCode: String? = null,
)
