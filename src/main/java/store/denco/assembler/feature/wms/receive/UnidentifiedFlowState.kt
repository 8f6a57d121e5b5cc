package store.denco.assembler.feature.wms.receive

/** State of the unidentified-item flow. */
data class UnidentifiedFlowState(
    val barcode: String,
    val step: UnidStep = UnidStep.CAMERA,
    val photos: List<UnidPhoto> = emptyList(),
    val qty: Int = 1,
    val target: PutTarget? = null,
    val shelf: TargetLocation? = null,
    val noPhoto: Boolean = false,
    val busy: Boolean = false,
    val refusal: String? = null,
    val keypadOpen: Boolean = false,
    val offline: Boolean = false,
) {
    /**
     * One-based number of the next frame to capture, e.g. two photos taken gives frame 3.
     */
    val frameNo: Int get() = photos.size + 1
    /**
     * A shelf only counts as an address once it has a location id.
     */
    val hasAddress: Boolean get() = target != null || shelf?.locationId != null

    /** Accept enabled only when not busy, an address is set, qty is in range and ≥2 photos (or photos waived). */
    val canAccept: Boolean
        get() = !busy && hasAddress && qty in 1..UNID_MAX_QTY &&
            (noPhoto || photos.size >= UNID_MIN_FRAMES)
}
