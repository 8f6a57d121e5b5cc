package store.denco.assembler.feature.wms.receive

/**
 * targetQty in PutState adds before to the open place's row quantities.
 */
data class PutTarget(
    val code: String,
    val pallet: Boolean,
    val huId: String? = null,
    /** штук в месте до захода. */
    val before: Int = 0,
)
