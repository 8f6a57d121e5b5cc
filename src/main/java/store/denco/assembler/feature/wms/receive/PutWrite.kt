package store.denco.assembler.feature.wms.receive

/** A put write. */
data class PutWrite(
    val id: String,
    val barcode: String,
    val qty: Int,
    val target: String?,
    val where: String,
    /** Operation id of the write, if any. */
    val operationId: String? = null,
    /** The write was queued locally rather than sent. */
    val queued: Boolean = false,
    /** `true` when the receiver set the qty, `false` when it was derived. */
    val adjust: Boolean = false,
    /** The SKU the written item belongs to, if known. */
    val skuId: String? = null,
)
