package store.denco.assembler.feature.wms.returns

/** Контекст камеры в рабочем месте. */
class CameraUse(
    /** Сколько фото уже снято. */
    val photos: Int,
    val maxPhotos: Int,
    /** Нужно ли также видео. */
    val videoNeeded: Boolean,
    val onPhoto: (path: String) -> Unit,
    val onVideo: (path: String) -> Unit,
    val onDenied: () -> Unit,
)
