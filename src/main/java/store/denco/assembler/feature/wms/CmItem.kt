package store.denco.assembler.feature.wms

/** One SKU's total on a cell, merged across the HUs it sits in. */
data class CmItem(
    val name: String,
    val article: String,
    val qty: Int,
    val imageUrl: String? = null,
    /** How many HUs hold this SKU. */
    val boxes: Int = 0,
    /** The owner / client the SKU belongs to. */
    val owner: String? = null,
)
