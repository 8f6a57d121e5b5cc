package store.denco.assembler.ui.component

/**
 * Discrete image modes for [DencoAsyncImage].
 */
enum class DencoImageMode {
    /** Frame height [store.denco.assembler.ui.theme.Dimens.photoThumb]. */
    Thumb,

    /** Frame height [store.denco.assembler.ui.theme.Dimens.photoCard]. */
    HD,
}
