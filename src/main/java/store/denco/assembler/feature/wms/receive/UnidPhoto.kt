package store.denco.assembler.feature.wms.receive

/** Фото юниты. */
data class UnidPhoto(
    /** Ключ фото. */
    val id: String,
    /** Путь к файлу фото. */
    val path: String,
    val uploading: Boolean = false,
)
