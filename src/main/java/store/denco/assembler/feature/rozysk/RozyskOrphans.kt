/*
 * Decodes an orphan report: a total, per-cabinet counters, orphaned items and
 * picked-but-not-packed lines, with every field defaulted so missing keys still decode.
 */
package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The unknown list rescans every picked line for each item, and it keeps duplicate items.
 */
@Serializable
data class RozyskOrphans(
    val total: Int = 0,
    @SerialName("counters_cabinet") val countersCabinet: Map<String, Int> = emptyMap(),
    val items: List<RozyskOrphan> = emptyList(),
    @SerialName("picked_not_packed") val pickedNotPacked: List<RozyskPickedItem> = emptyList(),
) {
    // Items whose line is not among the picked-but-not-packed ones
    val unknown: List<RozyskOrphan>
        get() = items.filter { orphan ->
            pickedNotPacked.none { it.lineId == orphan.lineId }
        }
}
