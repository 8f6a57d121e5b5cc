package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 장소 응답 DTO.
 */
@Serializable
data class PlaceContentsDto(
    @SerialName("location_id") val locationId: String? = null,
    @SerialName("location_code") val locationCode: String? = null,
    @SerialName("handling_unit_id") val handlingUnitId: String? = null,
    @SerialName("handling_unit_code") val handlingUnitCode: String? = null,
    @SerialName("warehouse_id") val warehouseId: String? = null,
    @SerialName("warehouse_name") val warehouseName: String? = null,

    @SerialName("total_lines") val totalLines: Int = 0,
    val truncated: Boolean = false,
    val items: List<PlaceContentItemDto> = emptyList(),

    @SerialName("rack_id") val rackId: String? = null,
    @SerialName("rack_code") val rackCode: String? = null,
    val summary: PlaceSummaryDto? = null,
    val tree: PlaceNodeDto? = null,

    val cart: CartContentsDto? = null,

    val nearby: PlaceNearbyDto? = null,

    /** 빈 박스 수. */
    @SerialName("empty_boxes") val emptyBoxes: Int = 0,
    val suspects: List<PlaceSuspectDto> = emptyList(),
    /** suspects 외 추가 건수. */
    @SerialName("suspects_more") val suspectsMore: Int = 0,
)
