package store.denco.assembler.data.offline.zone

import org.junit.Assert.assertEquals
import org.junit.Test
import store.denco.assembler.data.net.dto.MobilePickLineDto
import store.denco.assembler.data.net.dto.MobilePickListDto
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.data.net.dto.ZoneSnapshotDto

/** The background refresh's merge of a zone delta into the stored session (the background zone sync's rules). */
class ZoneMergeTest {

    private fun row(sku: String, vararg lines: MobilePickLineDto, colleague: Boolean = false) =
        MobilePickRowDto(skuId = sku, lines = lines.toList(), claimedByColleague = colleague)

    private fun line(id: String, outcome: String? = null) = MobilePickLineDto(lineId = id, pickOutcome = outcome)

    private val session = ZoneSession(
        zoneCode = "BIGTOYS", downloadedAt = 0, expiresAt = 1,
        list = MobilePickListDto(rows = listOf(row("a", line("1"), line("2"), line("3")))),
        snapshot = ZoneSnapshotDto(), claimed = listOf("1", "2", "3"),
    )

    @Test
    fun ownLinesStayWhileOpenOrPickedHereAndNewOpenLinesJoin() {
        val delta = MobilePickListDto(
            rows = listOf(
                row("a", line("1"), line("4")),
                row("b", line("5"), line("6", outcome = "picked")),
                row("c", line("7"), colleague = true),
            ),
            openLineIds = listOf("1", "4", "5", "7"),
        )
        val merged = session.merged(delta, ZoneSnapshotDto(zoneCode = "BIGTOYS"), journal = setOf("2"))
        // 1 is still open, 2 was picked on this phone, 3 closed elsewhere; 4 and 5 are new open lines,
        // 6 is already picked and 7 belongs to a colleague's row.
        assertEquals(listOf(listOf("1", "2"), listOf("4"), listOf("5")), merged.list.rows.map { r -> r.lines.map { it.lineId } })
        assertEquals(listOf("1", "2", "3", "4", "5"), merged.claimed)
        assertEquals("BIGTOYS", merged.snapshot.zoneCode)
    }
}
