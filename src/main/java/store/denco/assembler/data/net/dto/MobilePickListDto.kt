package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Лист подбора для мобильного клиента. */
@Serializable
data class MobilePickListDto(
    @SerialName("scope") val scope: String = "",
    @SerialName("rows") val rows: List<MobilePickRowDto> = emptyList(),
    @SerialName("off_shelf") val offShelf: List<MobilePickRowDto> = emptyList(),
    @SerialName("list_no") val listNo: String? = null,
    @SerialName("racks_total") val racksTotal: Int = 0,
    @SerialName("stops_total") val stopsTotal: Int = 0,
    @SerialName("units_total") val unitsTotal: Int = 0,
    @SerialName("awaits_total") val awaitsTotal: Int = 0,
    @SerialName("totals") val totals: MobilePickTotalsDto = MobilePickTotalsDto(),
    @SerialName("excluded") val excluded: List<MobileExclusionDto> = emptyList(),
    @SerialName("open_line_ids") val openLineIds: List<String>? = null,
)
