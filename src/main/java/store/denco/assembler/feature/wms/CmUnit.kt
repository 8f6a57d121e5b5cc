package store.denco.assembler.feature.wms

/**
 * Only id, code and isPallet are required; counts default to zero and the item and row lists to
 * empty.
 */
data class CmUnit(
    val id: String,
    val code: String,
    val isPallet: Boolean,
    val locationId: String? = null,
    val locationCode: String? = null,
    val receiving: Boolean = false,
    val waitDays: Int? = null,
    // Boxes area: where the HU's boxes physically stand.
    val boxesAt: String? = null,
    val parentId: String? = null,
    val parentCode: String? = null,
    val owner: String? = null,
    val ownerTenantId: String? = null,
    val qty: Int = 0,
    val skus: Int = 0,
    val boxes: Int = 0,
    // Contents grouped by SKU.
    val items: List<CmItem> = emptyList(),
    // Concrete HU rows.
    val rows: List<CmHuRow> = emptyList(),
)
