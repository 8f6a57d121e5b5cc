package store.denco.assembler.feature.wms.receive

/**
 * The delivery receipt head.
 */
data class ReceiptTitle(
    val owner: String,
    val date: String,
    /** Total boxes, when known. */
    val boxesTotal: Int? = null,
    /** Expected quantity, when known. */
    val expectedQty: Int? = null,
) {
    /** The strip text. */
    val strip: String get() = "$owner · от $date"

    /** The inline title text. */
    val inText: String get() = "$owner от $date"
}
