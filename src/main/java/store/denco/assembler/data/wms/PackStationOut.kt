/*
 * Describes one pack station as it is exchanged in JSON, with the snake_case keys mapped onto
 * properties through SerialName.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When a key is absent, decoding uses the default, so the station comes out active, without a
 * printer, and with a null number, label sizes and poll time.
 */
@Serializable
data class PackStationOut(
    val id: String,
    @SerialName("warehouse_id") val warehouseId: String,
    val name: String,
    @SerialName("station_number") val stationNumber: String? = null,
    @SerialName("has_printer") val hasPrinter: Boolean = false,
    @SerialName("is_active") val isActive: Boolean = true,
    /** Ukuran label dalam mm. */
    @SerialName("label_w_mm") val labelWMm: String? = null,
    @SerialName("label_h_mm") val labelHMm: String? = null,
    /** Waktu terakhir agent poll. */
    @SerialName("agent_polled_at") val agentPolledAt: String? = null,
)
