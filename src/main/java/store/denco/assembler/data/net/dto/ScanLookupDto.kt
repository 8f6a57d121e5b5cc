package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Результат поиска по отсканированному коду.
 */
@Serializable
data class ScanLookupDto(
    val barcode: String = "",
    val found: Boolean = false,
    val kind: String = "",
    @SerialName("matched_via") val matchedVia: String? = null,
    val visibility: ScanVisibilityDto? = null,
    val candidates: List<ScanCandidateDto> = emptyList(),
    @SerialName("candidates_total") val candidatesTotal: Int = 0,

    @SerialName("sku_id") val skuId: String? = null,
    @SerialName("sku_code") val skuCode: String? = null,
    @SerialName("product_name") val productName: String? = null,
    @SerialName("base_article") val baseArticle: String? = null,
    @SerialName("variant_token") val variantToken: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    val barcodes: List<String> = emptyList(),
    val cells: List<ScanCellDto> = emptyList(),
    @SerialName("cells_total") val cellsTotal: Int = 0,
    @SerialName("cells_truncated") val cellsTruncated: Boolean = false,
    val demand: List<ScanDemandDto> = emptyList(),
    @SerialName("qty_required") val qtyRequired: Int = 0,
    val recommendation: String = "",
    @SerialName("recommended_location_id") val recommendedLocationId: String? = null,
    @SerialName("recommended_location_code") val recommendedLocationCode: String? = null,
    @SerialName("shortfall_hint") val shortfallHint: String? = null,
    val owners: List<ScanOwnerDto> = emptyList(),
    val stock: ScanStockDto? = null,
    val reserve: ScanReserveDto? = null,
    @SerialName("demand_orders") val demandOrders: Int = 0,
    @SerialName("demand_picked") val demandPicked: Int = 0,

    val place: PlaceContentsDto? = null,
    val order: ScanOrderCardDto? = null,
    val crpt: ScanCrptCardDto? = null,
    @SerialName("node_code") val nodeCode: String? = null,
    @SerialName("external_code") val externalCode: String? = null,
    val alternatives: List<ScanAlternativeDto> = emptyList(),
    val history: List<ScanHistoryEntryDto> = emptyList(),
)
