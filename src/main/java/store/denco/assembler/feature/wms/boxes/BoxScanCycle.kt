package store.denco.assembler.feature.wms.boxes

import store.denco.assembler.core.parseInstantMillis
import store.denco.assembler.data.wms.BoxUnit

/** Повторный скан того же кода в течение стольких мс считается дублем. */
const val BOX_DUPLICATE_MS = 1000L

private const val OZON = "ozon"

/** Можно ли положить товар в короб. Для OZON — лимиты коробов и SKU на короб из снимка. */
fun checkPut(layout: BoxLayout, huId: String?, pid: String, k: Int = 1): BoxReject? {
    val p = layout.product(pid) ?: return BoxReject.NotFromSupply
    if (layout.free(pid) < k) return BoxReject.Over(p.planned, layout.allocated(pid))
    if (layout.marketplace == OZON) {
        val lim = layout.snapshot.limits
        // Новый короб (huId == null) — проверяем лимит числа коробов.
        if (huId == null && layout.units.size >= lim.ozonMaxBoxes) return BoxReject.BoxLimit(lim.ozonMaxBoxes)
        val inThisBox = layout.unit(huId)?.items?.any { it.productId == pid } == true
        // A SKU already in this box never hits the limit; only adding a new kind can.
        if (!inThisBox && layout.kinds(huId) >= lim.ozonMaxSkuPerBox) return BoxReject.SkuLimit(lim.ozonMaxSkuPerBox)
    }
    return null
}

/** Короб занят другим сборщиком? Свой или с истёкшей бронью — нет. */
fun claimedByOther(unit: BoxUnit, myId: Int?, now: Long): String? {
    val c = unit.claim ?: return null
    if (myId != null && c.userId == myId) return null
    val ok = parseInstantMillis(c.expiresAt)
    // An expired claim doesn't block. An unparseable expiresAt keeps the claim in force.
    if (ok != null && ok <= now) return null
    return c.userName ?: c.userId.toString()
}

/**
 * Один скан → шаг. Пустой код и повтор того же кода быстрее [BOX_DUPLICATE_MS] — дубль.
 */
fun boxScanStep(s: BoxSession, code: String, now: Long): BoxStep {
    val trimmed = code.trim()
    if (trimmed.isEmpty()) return BoxStep.Duplicate
    // Comparison uses the trimmed code, so surrounding spaces don't defeat the check. Example:
    // same code at lastAt + 999 is a duplicate, at lastAt + 1000 it is processed.
    if (trimmed == s.lastCode && now - s.lastAt < BOX_DUPLICATE_MS) return BoxStep.Duplicate
    // Checked after duplicate filtering, so a locked supply rejects every real scan, including a
    // supply sheet.
    if (s.layout.snapshot.supply.locked) return BoxStep.Reject(BoxReject.Locked)
    return when (val t = resolveBoxScan(trimmed, s.layout)) {
        is BoxTarget.SupplySheet -> BoxStep.SwitchSupply(t.payload)
        is BoxTarget.Tara ->
            when {
                // The open box and closed boxes skip the claim check.
                t.unit.id == s.openId -> BoxStep.Open(t.unit)
                t.unit.id in s.closed -> BoxStep.Reopen(t.unit)
                else -> claimedByOther(t.unit, s.myId, now)?.let { BoxStep.Claimed(t.unit, it) }
                    ?: BoxStep.Open(t.unit)
            }
        is BoxTarget.NewUnit -> BoxStep.Bind(t.barcode)
        is BoxTarget.Item ->
            checkPut(s.layout, s.openId, t.product.productId)?.let { BoxStep.Reject(it) }
                ?: BoxStep.Put(t.product, s.openId)
        BoxTarget.Unknown -> BoxStep.Reject(BoxReject.NotFromSupply)
    }
}

/**
 * Авто-закрыть короб, когда количество [pid] в нём достигло N из packN.
 */
fun shouldAutoClose(s: BoxSession, huId: String, pid: String): Boolean {
    val n = s.packN[pid] ?: return false
    // A non-positive N never auto-closes. Example: N = 6, qty 6 → true.
    return n > 0 && s.layout.qty(huId, pid) >= n
}

/**
 * Сколько осталось до N для последнего положенного товара в открытом коробе.
 */
fun packRest(s: BoxSession): Int? {
    val last = s.lastPut ?: return null
    if (last.huId != s.openId) return null
    val n = s.packN[last.productId] ?: return null
    // Capped by the free remainder. Example: N = 6, qty 4, free 1 → 1.
    val rest = minOf(n - s.layout.qty(last.huId, last.productId), s.layout.free(last.productId))
    return if (rest > 0) rest else null
}

/**
 * Дельта (новый − текущий) для [pid] в коробе [huId]; null, если итог отрицательный
 * или дельта больше свободного остатка.
 */
fun qtyDelta(s: BoxSession, huId: String, pid: String, total: Int): Int? {
    val d = total - s.layout.qty(huId, pid)
    // Example: qty 3, total 5, free 1 → delta 2 exceeds free → null.
    return if (total >= 0 && d <= s.layout.free(pid)) d else null
}

/** Подсказка под сканером: вид и число. */
fun boxHint(s: BoxSession, awaitLabel: Boolean): Pair<BoxHintKind, Int> = when {
    // Done takes priority over the label prompt.
    s.layout.done -> BoxHintKind.Done to 0
    awaitLabel && s.openId == null -> BoxHintKind.StickLabel to 0
    packRest(s) != null -> BoxHintKind.LeftToN to packRest(s)!!
    else -> BoxHintKind.Scan to 0
}
