package store.denco.assembler.data.wms

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import store.denco.assembler.data.net.dto.PickClaimRequest
import store.denco.assembler.data.net.dto.PickConfirmRequest
import store.denco.assembler.data.offline.zone.ZoneStore

/** Неудачных попыток, после которых строка помечается `failed`. */
private const val MAX_FAILURES = 3

/** ISO-8601 момент с таймзоной — формат поля WMS `capturedAt`. */
fun nowIso(ms: Long = System.currentTimeMillis()): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(Date(ms))

/**
 * Подтверждение строки через зону. Не зона-строка (нет [ZoneStore.tracks]) → просто [send].
 * Зона-строка: сначала помечается `queued` с `capturedAt = body.capturedAt ?: прежний queued-момент ?: сейчас`,
 * затем, если сеть не пропускается, уходит [send] с тем же `capturedAt`, а исход разносится по строке ([settleBy]).
 */
suspend fun ZoneStore.confirming(lineId: String, body: PickConfirmRequest,
    send: suspend (PickConfirmRequest) -> WmsResult): WmsResult {
    load()
    // Untracked lines bypass marking and settling. Their result is returned unchanged.
    if (!tracks(lineId)) return send(body)
    // A capture time is reused only while the line is still queued. Any other status starts
    // afresh.
    val freshCapturedAt = lines.value[lineId]?.takeIf { it.status == "queued" }?.capturedAt
    // Retries reuse the first queued capture time, so a later resend keeps the original moment. A
    // body value always wins. "now" is used only when neither exists.
    val effectiveCapturedAt = body.capturedAt ?: freshCapturedAt ?: nowIso(now())
    // Строка помечается queued с зафиксированным capturedAt до отправки.
    val template = template(lineId).copy(status = "queued",
        qty = body.qtyPicked, capturedAt = effectiveCapturedAt, outcome = body.outcome)
    // The line is stored as queued before any send, so it stays queued when the network is
    // skipped.
    markQueued(template)
    if (skipNetwork()) return WmsResult.Offline
    // The sent capturedAt equals the one just stored, so the local and sent rows agree.
    val sentBody = body.copy(capturedAt = effectiveCapturedAt)
    val result = send(sentBody)
    settleBy(lineId, result)
    return result
}

/** Переносит исход отправки в зона-строку. */
private suspend fun ZoneStore.settleBy(lineId: String, result: WmsResult) {
    when (result) {
        is WmsResult.PickConfirmed -> { reportLink(true); settle(lineId) { it.copy(status = statusOf(result.confirm.outcome), closedBy = result.confirm.closedBy, failures = 0) } }
        is WmsResult.Conflict -> { reportLink(true)
            // Коды `twins_gate*`, `op_in_progress` и `picker_is_taking` строку не трогают.
            val code = result.code
            // A null code settles the line. Codes starting with twins_gate, plus the two listed,
            // leave it untouched.
            if (code == null || (!code.startsWith("twins_gate") && code != "op_in_progress" && code != "picker_is_taking"))
                // A missing outcome counts as closed_by_other.
                settle(lineId) { it.copy(status = statusOf(result.outcome ?: "closed_by_other"), closedBy = result.closedBy) } }
        is WmsResult.Offline -> reportLink(false)
        // Прогресс сохранён — строку не трогаем.
        is WmsResult.PickProgressSaved -> Unit
        // Ошибка протухшей сессии строку не штрафует; остальное — неудачная попытка.
        else -> { if (result !is WmsResult.Error || !result.session) fail(lineId) }
    }
}

/** Считает неудачную попытку; после [MAX_FAILURES] строка становится `failed`. */
private suspend fun ZoneStore.fail(lineId: String) {
    settle(lineId) { l ->
        val failures = l.failures + 1
        // For example, failures 2 becomes 3, which reaches the limit and gives "failed". Below 3
        // the status is kept.
        l.copy(status = if (failures >= MAX_FAILURES) "failed" else l.status, failures = failures)
    }
}

/**
 * A null or unlisted outcome maps to "ok".
 */
private fun statusOf(outcome: String?): String = when (outcome) {
    "closed_by_other" -> "closed_by_other"; "order_cancelled" -> "order_cancelled"
    "short_in_box" -> "short_in_box"; else -> "ok"
}

/** Снимок зоны. */
suspend fun WmsRepository.zoneSnapshot(zoneCode: String): WmsResult =
    wmsCall(context, { wmsAssemblyApi.zoneSnapshot(zoneCode) }) { WmsResult.ZoneSnapshotLoaded(it) }

/** Claim выбранных строк. */
suspend fun WmsRepository.claimPickLines(lineIds: List<String>): WmsResult =
    wmsCall(context, { wmsAssemblyApi.claimPickLines(PickClaimRequest(lineIds)) }) { WmsResult.PickLinesClaimed(it) }

/** Дельта строк зоны [zoneCode], изменённых после [since]. */
suspend fun WmsRepository.zoneDelta(zoneCode: String, since: String): WmsResult =
    wmsCall(context, { wmsAssemblyApi.pickListMobile(null, zoneCode = zoneCode, since = since) }) { WmsResult.PickListLoaded(it) }

/** Снимает зону; `false` при сетевой ошибке или неуспешном ответе. */
suspend fun WmsRepository.releaseZone(): Boolean =
    try { wmsAssemblyApi.releaseZone().isSuccessful } catch (_: IOException) { false }
