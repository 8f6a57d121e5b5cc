package store.denco.assembler.data.offline.zone

import store.denco.assembler.data.net.dto.MobilePickLineDto
import store.denco.assembler.data.net.dto.MobilePickListDto

/**
 * Zone Picking в оффлайне — чистая логика, без Android.
 */

/** Срок жизни скачанной зоны — 8 ч. */
const val ZONE_TTL_MS: Long = 8L * 60 * 60 * 1000

/** Порог «данные старые» (amber) — 2 ч. */
const val ZONE_WARN_MS: Long = 2L * 60 * 60 * 1000

/** Сводка по строкам: всего, в очереди, решённых (ok или resolved), требующих действия. */
fun Collection<ZoneLine>.tally(): ZoneTally = ZoneTally(
    size,
    count { it.status == "queued" },
    count { it.status == "ok" || it.resolved },
    count { it.needsAction },
)

/**
 * План зоны с наложенными локальными результатами сборщика: строкам из [taken]
 * проставляются его количество и исход.
 */
fun ZoneSession.listWith(taken: Map<String, ZoneLine>): MobilePickListDto {
    val rows = list.rows.map { row ->
        val lines = row.lines.map { line ->
            val t = taken[line.lineId] ?: return@map line // нет записи — строка как есть
            // Only quantity and outcome are overwritten. An entry with a null outcome makes the
            // line open again under zoneOpen.
            line.copy(qtyPicked = t.qty, pickOutcome = t.outcome)
        }
        row.copy(lines = lines)
    }
    // The session keeps its own list unchanged; only this copy carries the local results.
    return list.copy(rows = rows)
}

/** Можно ли ещё взять по строке: исхода нет или строка в розыске. */
fun MobilePickLineDto.zoneOpen(): Boolean = pickOutcome == null || rozysk

/** Сколько осталось взять по строке: в розыске — остаток, иначе всё количество. */
fun MobilePickLineDto.zoneNeed(): Int =
    if (rozysk) (quantity - qtyPicked).coerceAtLeast(0) else quantity
