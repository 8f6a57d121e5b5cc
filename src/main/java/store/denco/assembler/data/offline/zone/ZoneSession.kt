package store.denco.assembler.data.offline.zone

import kotlinx.serialization.Serializable
import store.denco.assembler.data.net.dto.MobilePickListDto
import store.denco.assembler.data.net.dto.ZoneSnapshotDto

/**
 * One zone downloaded for offline work: its pick list and the zone snapshot.
 *
 * `downloadedAt`/`expiresAt` are when the data was downloaded and when it stops being fresh.
 */
@Serializable
data class ZoneSession(
    val zoneCode: String,
    val downloadedAt: Long,
    val expiresAt: Long,
    val list: MobilePickListDto,
    val snapshot: ZoneSnapshotDto,
    /** Zone codes this device claimed. */
    val claimed: List<String> = emptyList(),
    /** Size of the downloaded payload, in bytes. */
    val sizeBytes: Long = 0L,
    /** When this session was last refreshed; 0 = never. Feeds [syncedAt]. */
    val refreshedAt: Long = 0L,
) {
    /**
     * Stale from the expiry instant itself, not only after it.
     */
    fun isStale(now: Long): Boolean = now >= expiresAt

    /** The download time or the last refresh, whichever is later. */
    val syncedAt: Long get() = maxOf(downloadedAt, refreshedAt)

    /**
     * Distinct order ids, so lines of orders 7, 7 and 9 give 2.
     */
    val orders: Int get() = list.rows.flatMap { row -> row.lines.map { it.orderId } }.toSet().size
    val lineCount: Int get() = list.rows.sumOf { it.lines.size }
    val pallets: Int get() = snapshot.places.sumOf { it.pallets.size }
    /**
     * Loose boxes plus boxes on pallets: 2 loose and pallets holding 3 and 1 give 6.
     */
    val boxes: Int get() = snapshot.places.sumOf { place ->
        place.boxes.size + place.pallets.sumOf { it.boxes.size }
    }
}
