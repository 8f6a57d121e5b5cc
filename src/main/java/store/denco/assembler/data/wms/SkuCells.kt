package store.denco.assembler.data.wms

/**
 * A SKU's breakdown by cells as a screen holds it: loading, loaded [cells], or an [error] text.
 */
data class SkuCells(
    val skuId: String,
    val cells: List<SkuLocationDetail> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null,
) {
    val items: List<SkuLocationDetail> get() = cells
}
