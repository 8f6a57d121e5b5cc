package store.denco.assembler.feature.wms.clientstocktake

// Контейнер для сканирования: короб (pallet=false) или паллета (pallet=true).
data class StBox(
    val id: String,
    val code: String,
    val barcode: String?,
    val expected: Int,
    val skuIds: List<String>,
    val pallet: Boolean = false,
    val parentId: String? = null, // родительский контейнер; null — нет
    val counted: Int = 0,
    val rows: List<StBoxRow> = emptyList(),
    val fromLocation: String? = null, // исходная локация; null — не задана
)
