package store.denco.assembler.feature.wms.foundhere

/** Нижний лист экрана FC. */
sealed interface FcSheet {
    /**
     * Data objects carry no payload and compare equal by type.
     */
    data object Wrong : FcSheet

    data object Cancelled : FcSheet
}
