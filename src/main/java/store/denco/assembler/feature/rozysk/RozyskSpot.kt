package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON missing any key still decodes, with kind falling back to
 * "cell". A null handlingUnitId makes key end in "|", for example "A1|".
 */
@Serializable
data class RozyskSpot(
    @SerialName("location_id")      val locationId: String = "",
    @SerialName("handling_unit_id") val handlingUnitId: String? = null,
    @SerialName("location_code")    val locationCode: String = "",
    val kind: String = "cell",
    @SerialName("zone_type")        val zoneType: String? = null,
    @SerialName("parent_code")      val parentCode: String? = null,
    val general: Boolean = false,
    @SerialName("oldest_age_days")  val oldestAgeDays: Int = 0,
    @SerialName("orders_count")     val ordersCount: Int = 0,
    @SerialName("lines_count")      val linesCount: Int = 0,
    val skus: List<RozyskSpotSku> = emptyList(),
    val units: List<RozyskUnit> = emptyList(),
    @SerialName("pallets_count")    val palletsCount: Int = 0,
    @SerialName("boxes_count")      val boxesCount: Int = 0,
    /** ABC class of the place by turnover (A, B, C, D); null when the server gives none. */
    @SerialName("abc_class")        val abcClass: String? = null,
    /** Place status, e.g. "orphan"; null when the server gives none. */
    val status: String? = null,
) {
    /** Ключ строки: locationId и, если есть, handlingUnitId. */
    val key: String get() = locationId + "|" + (handlingUnitId ?: "")
}
