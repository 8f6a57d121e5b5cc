package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import store.denco.assembler.data.scan.ScanEvent
import store.denco.assembler.data.scan.ScanOrigin

/**
 * Одна позиция листа сборки в мобильном wire-контракте (snake_case-имена полей).
 *
 * [placeConfirmed]/[placeEntry]/[scannedUnits]/[scannedProof]/[placeTaken]/[placeCarried] —
 * клиентское состояние разметки, по сети не передаётся (`@Transient`).
 */
@Serializable
data class MobilePickRowDto(
    @SerialName("sku_id") val skuId: String? = null,
    @SerialName("sku_code") val skuCode: String? = null,
    @SerialName("sku_name") val skuName: String? = null,
    @SerialName("base_article") val baseArticle: String? = null,
    @SerialName("variant_token") val variantToken: String? = null,
    @SerialName("pack_size") val packSize: Int? = null,
    @SerialName("scan_only") val scanOnly: Boolean = false,
    @SerialName("barcode_primary") val barcodePrimary: String? = null,
    val barcodes: List<String> = emptyList(),
    @SerialName("has_barcode") val hasBarcode: Boolean = false,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("twins_in_catalog") val twinsInCatalog: Int? = null,
    @SerialName("twins_in_list") val twinsInList: Int = 1,
    @SerialName("all_twins_have_barcode") val allTwinsHaveBarcode: Boolean? = null,
    @SerialName("location_code") val locationCode: String? = null,
    @SerialName("location_check_digit") val locationCheckDigit: String? = null,
    @SerialName("location_id") val locationId: String? = null,
    @SerialName("is_buffer") val isBuffer: Boolean = false,
    @SerialName("zone_name") val zoneName: String? = null,
    @SerialName("zone_type") val zoneType: String? = null,
    @SerialName("is_unplaced") val isUnplaced: Boolean = false,
    @SerialName("rack_code") val rackCode: String? = null,
    @SerialName("rack_label") val rackLabel: String? = null,
    @SerialName("aisle_code") val aisleCode: String? = null,
    @SerialName("off_shelf_reason") val offShelfReason: String? = null,
    @SerialName("awaits_stock") val awaitsStock: Boolean = false,
    @SerialName("location_barcode") val locationBarcode: String? = null,
    @SerialName("location_label") val locationLabel: String = "",
    @SerialName("handling_unit_id") val handlingUnitId: String? = null,
    @SerialName("handling_unit_code") val handlingUnitCode: String? = null,
    @SerialName("handling_unit_barcode") val handlingUnitBarcode: String? = null,
    @SerialName("parent_handling_unit_code") val parentHandlingUnitCode: String? = null,
    @SerialName("containers_in_place") val containersInPlace: Int = 0,
    @SerialName("place_scan_required") val placeScanRequired: String = "none",
    @SerialName("place_scan_code") val placeScanCode: String? = null,
    val granularity: String = "none",
    @SerialName("owner_tenant_id") val ownerTenantId: String? = null,
    @SerialName("owner_name") val ownerName: String? = null,
    @SerialName("supplier_ref") val supplierRef: String? = null,
    @SerialName("qty_on_hand") val qtyOnHand: Int? = null,
    val quantity: Int = 0,
    val lines: List<MobilePickLineDto> = emptyList(),
    @SerialName("stop_orders") val stopOrders: List<MobileStopOrderDto> = emptyList(),
    @SerialName("stop_orders_total") val stopOrdersTotal: Int = 0,
    @SerialName("stop_orders_truncated") val stopOrdersTruncated: Boolean = false,
    @SerialName("claimed_by_colleague") val claimedByColleague: Boolean = false,
    val sticker: String? = null,
    val reasons: Map<String, String> = emptyMap(),
    @Transient val placeConfirmed: Boolean = false,
    @Transient val placeEntry: ScanOrigin? = null,
    @Transient val scannedUnits: Int = 0,
    @Transient val scannedProof: ScanEvent? = null,
    @Transient val placeTaken: PickPlaceRef? = null,
    @Transient val placeCarried: Boolean = false,
)
