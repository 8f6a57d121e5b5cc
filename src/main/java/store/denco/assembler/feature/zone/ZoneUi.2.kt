package store.denco.assembler.feature.zone

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import store.denco.assembler.data.offline.zone.ZoneLine
import store.denco.assembler.data.offline.zone.ZoneSession
import store.denco.assembler.data.offline.zone.tally

/** Дефолтная зона поиска. */
const val ZONE_DEFAULT = "BIGTOYS"

/**
 * Собрать снимок зоны. [work] — активная/ошибочная загрузка; при Loading фаза = Downloading.
 * [corrupt] — локальное хранение повреждено (учитывается, только если сессии нет).
 *
 * [now] — время вызывающего: срок протухания сессии считается от него.
 */
fun zoneUi(
    session: ZoneSession?,
    lines: Map<String, ZoneLine>,
    link: Boolean,
    corrupt: Boolean,
    work: ZoneWork,
    now: Long,
): ZoneUi {
    val t = tally(lines.values)
    val base = ZoneUi(
        phase = ZonePhase.NotDownloaded,
        waiting = t.queued,
        decide = t.decide,
        link = link,
    )

    // Loading outranks everything else: any session fields are still filled in, but the phase
    // becomes Downloading.
    if (work is ZoneWork.Loading) {
        return withSession(base, session, lines, now).copy(
            phase = ZonePhase.Downloading, pct = work.pct,
        )
    }

    if (session != null) {
        val with = withSession(base, session, lines, now)
        if (work is ZoneWork.Failed) {
            return with.copy(phase = ZonePhase.Error)
        }
        // The session counts as stale already when now equals expiresAt. A Failed load is checked
        // first, so it shows Error rather than Stale.
        if (now >= session.expiresAt) return with.copy(phase = ZonePhase.Stale)
        return with
    }
    // Corrupt storage shows only when there is no session.
    if (corrupt) return base.copy(phase = ZonePhase.Corrupt)
    if (work is ZoneWork.Empty) return base.copy(phase = ZonePhase.Empty, emptyAt = work.at)
    if (work is ZoneWork.Failed) return base.copy(phase = ZonePhase.Error)
    // With a link and no explicit NoLink, the phase stays NotDownloaded.
    if (work !is ZoneWork.NoLink && link) {
        return base
    }

    return base.copy(phase = ZonePhase.NoLink)
}

/** Подставить поля сессии. */
private fun withSession(base: ZoneUi, s: ZoneSession?, lines: Map<String, ZoneLine>, now: Long): ZoneUi {
    if (s == null) return base
    // Осталось выложить — строки спеки сессии, которых ещё нет среди локальных [lines].
    val allLines = s.list.rows.flatMap { row -> row.lines.map { it.lineId to row } }
    // Spec order is kept, so firstLocation is the row of the first line not yet held locally.
    val unreserved = allLines.filter { (lineId, _) -> !lines.containsKey(lineId) }
    return base.copy(
        phase = ZonePhase.Ready,
        orders = s.orders,
        lines = s.lineCount,
        pallets = s.pallets,
        boxes = s.boxes,
        total = allLines.size,
        left = unreserved.size,
        firstLocation = unreserved.firstOrNull()?.second?.locationCode,
        downloadedAt = s.downloadedAt,
        syncedAt = s.syncedAt,
        expiresAt = s.expiresAt,
        sizeMb = String.format(Locale("ru"), "%.1f", s.sizeBytes / (1024.0 * 1024.0)),
    )
}

/** Время «ЧЧ:мм». */
fun clock(ms: Long): String = SimpleDateFormat("HH:mm", Locale.US).format(Date(ms))

/** Дата и время «дд.ММ ЧЧ:мм». */
fun stamp(ms: Long): String = SimpleDateFormat("dd.MM", Locale.US).format(Date(ms)) + " " + clock(ms)

/** true, если [ms] приходится не на тот же календарный день, что [now]. */
fun isTomorrow(ms: Long, now: Long): Boolean {
    val today = Calendar.getInstance()
    today.timeInMillis = now
    val other = Calendar.getInstance()
    other.timeInMillis = ms
    // Both year and day are compared, so 31.12 against 01.01 gives true, and any past day does
    // too.
    return other.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR) ||
        other.get(Calendar.YEAR) != today.get(Calendar.YEAR)
}

/**
 * Подпись размера: значение поля "variant" из JSON-токена, либо сам токен,
 * если это не JSON-объект.
 */
fun sizeLabel(token: String?): String? {
    val s = token?.trim() ?: ""
    if (s.isEmpty()) return null
    val variant = Regex("\"variant\"\\s*:\\s*\"([^\"]*)\"").find(s)?.groupValues?.get(1)
    if (variant != null) return variant
    // A token that starts with "{" but has no "variant" field gives null.
    if (!s.startsWith("{")) return s
    return null
}

/** Состояние карточки зоны в ленте. */
fun zoneCardState(session: ZoneSession?, lines: Map<String, ZoneLine>, link: Boolean, now: Long): ZoneCardState {
    // The card never sees Corrupt, Error or Downloading. A pending decision outranks Stale.
    val ui = zoneUi(session, lines, link, false, ZoneWork.Idle, now)
    if (ui.decide > 0) return ZoneCardState.Decide(ui.decide)
    if (ui.phase == ZonePhase.Stale) return ZoneCardState.Stale
    if (ui.phase == ZonePhase.Ready && ui.waiting > 0) return ZoneCardState.Waiting(ui.waiting)
    if (ui.phase == ZonePhase.Ready) return ZoneCardState.Ready(ui.left, ui.total, ui.expiresAt)
    if (!link) return ZoneCardState.NoLinkNoList
    return ZoneCardState.NotDownloaded
}
