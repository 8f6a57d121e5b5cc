package store.denco.assembler.data.wms

/** receipt mode值 */
object ReceiptMode {
    /**
     * Lowercase value, unlike the uppercase ReceiptReason constants; keep this exact spelling.
     */
    const val SET = "set"
}
