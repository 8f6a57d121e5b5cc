package store.denco.assembler.feature.wms.receive

/** A note on the pallet plate about the last scan. */
sealed interface PalletNote {
    /** The scanned unit already lies on this pallet. */
    data class Repeat(val code: String) : PalletNote
}
