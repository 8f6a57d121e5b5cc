package store.denco.assembler.feature.wms

/** Кнопка действия в баннере. */
data class BannerAction(
    val label: String,
    val primary: Boolean,
    val onClick: () -> Unit,
)
