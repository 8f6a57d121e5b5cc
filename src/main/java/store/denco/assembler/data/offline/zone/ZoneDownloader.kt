package store.denco.assembler.data.offline.zone

import store.denco.assembler.data.net.dto.MobilePickLineDto
import store.denco.assembler.data.net.dto.MobilePickListDto
import store.denco.assembler.data.net.dto.ZoneSnapshotDto

/**
 * ДЕЛЬТА поверх сохранённой сессии. Чистая функция.
 *
 * Строки из `journal` считаются своими даже если сервер их уже не числит открытыми:
 * они остаются в своём плане и не попадают в чужие.
 * `openLineIds` — контракт ДЕЛЬТЫ, сужает и SKU, и строки.
 */
fun ZoneSession.merged(
    delta: MobilePickListDto,
    snapshot: ZoneSnapshotDto,
    journal: Set<String>,
): ZoneSession {
    val openNow = delta.openLineIds?.toSet() // null → сервер не прислал список открытых строк
    val mineSkus = list.rows.mapNotNull { row ->
        val keep = row.lines.filter { openNow == null || openNow.contains(it.lineId) || journal.contains(it.lineId) }
        if (keep.isEmpty()) null else row.copy(lines = keep)
    }
    // Journal ids are added so that lines picked locally still block other plans after they drop
    // out of the own rows.
    val minePicked = mineSkus.flatMap { it.lines.map(MobilePickLineDto::lineId) }.toSet() + journal
    val others = delta.rows
        .filter { !it.claimedByColleague }
        .mapNotNull { row ->
            val keep = row.lines.filter {
                // A line enters other plans only when it is still open, is not already ours and is
                // in the delta's open list.
                it.zoneOpen() && !minePicked.contains(it.lineId) && (openNow == null || openNow.contains(it.lineId))
            }
            if (keep.isEmpty()) null else row.copy(lines = keep)
        }
    val taken = others.flatMap { it.lines.map(MobilePickLineDto::lineId) }
    // Claimed ids build up across merges, and distinct keeps the first position of each one.
    return copy(list = list.copy(rows = mineSkus + others), snapshot = snapshot, claimed = (claimed + taken).distinct())
}
