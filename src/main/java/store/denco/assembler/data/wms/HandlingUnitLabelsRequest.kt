package store.denco.assembler.data.wms

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for printing handling unit labels. Keys are snake_case.
 *
 * Channel, label size and copies are always written, even when they
 * hold their defaults; the station id is only written when set.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class HandlingUnitLabelsRequest(
    @SerialName("handling_unit_ids") val handlingUnitIds: List<String>,
    @EncodeDefault val channel: String = CHANNEL_ZPL_RAW,
    @SerialName("station_id") val stationId: String? = null,
    @EncodeDefault @SerialName("label_size") val labelSize: String = LABEL_58X40,
    @EncodeDefault val copies: Int = 1,
) {
    companion object {
        const val CHANNEL_ZPL = "zpl"
        const val CHANNEL_ZPL_RAW = "zpl_raw"

        /**
         * Default label size. These strings go verbatim into "label_size", so editing the text
         * changes the request.
         */
        const val LABEL_58X40 = "58x40"
        const val LABEL_75X120 = "75x120"
    }
}
