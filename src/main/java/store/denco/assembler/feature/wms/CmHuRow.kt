package store.denco.assembler.feature.wms

/** Short description of one HU on a cell, as shown in a list row. */
data class CmHuRow(
    val id: String,
    val code: String,
    val isPallet: Boolean,
    val qty: Int,
    /** The SKUs and their quantities in this HU. */
    val items: List<CmItem> = emptyList(),
    /** How many HUs this assortment is split into. */
    val boxes: Int = 0,
)
