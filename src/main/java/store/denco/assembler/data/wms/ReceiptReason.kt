package store.denco.assembler.data.wms

/** receipt reason 枚举 */
object ReceiptReason {
    /**
     * Plain string constants, not an enum, so String fields also accept other values.
     */
    const val RECOUNT = "RECOUNT"
    const val FOUND = "FOUND"
}
