/*
 * Holds one journal event decoded from JSON, with snake_case keys mapped onto Kotlin property
 * names.
 */
package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode objects that lack any key:
 * optional fields become null and noScan becomes false.
 */
@Serializable
data class RozyskJournalEvent(
    val id: String = "",
    val kind: String = "",
    val at: String? = null,
    @SerialName("actor_name")
    val actorName: String? = null,

    @SerialName("sku_code")
    val skuCode: String? = null,
    @SerialName("location_code")
    val locationCode: String? = null,
    @SerialName("from_location_code")
    val fromLocationCode: String? = null,

    val qty: Int? = null,
    @SerialName("no_scan")
    val noScan: Boolean = false,
)
