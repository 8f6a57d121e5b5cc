package store.denco.assembler.feature.wms.inventory

/** Подтверждённая недостача, не применена и без идущей или завершённой охоты. */
fun lossOpen(l: SpotLine): Boolean = with(l) { kind == "short" && state == "confirmed" &&
    applied == null && hunt?.status != "done" && hunt?.status != "in_progress" }

/** Подтверждённый излишек, не применён, охота есть, но не идёт и не завершена. */
fun foundOpen(l: SpotLine): Boolean = with(l) { kind == "surplus" && state == "confirmed" &&
    applied == null && hunt != null && hunt.status != "in_progress" && hunt.status != "done" }

/** Расхождение не применено, а охоты нет или она ещё идёт. */
fun searchOpen(l: SpotLine): Boolean = with(l) { (kind == "short" || kind == "surplus") &&
    applied == null && hunt?.status != "done" && (hunt == null || hunt.status == "in_progress") }

/** Охота закончилась без результата, а расхождение ещё не применено. */
fun routeExhausted(l: SpotLine): Boolean = with(l) { hunt != null &&
    hunt.status != "in_progress" && hunt.status != "done" && applied == null }

const val MANY_LINES = 60
const val INV_MAX_DIGITS = 5
private const val HUNT_RUNNING = "in_progress"

const val HUNT_DONE = "done"

/** Дописывает цифру к счёту: не больше INV_MAX_DIGITS знаков, ведущие нули отсекаются. */
fun invDigit(digits: String, key: Char): String {
    // A full entry ignores further keys: "12345" plus '6' stays "12345".
    if (digits.length >= INV_MAX_DIGITS) return digits
    // "0" plus '7' gives "7", so leading zeros never use up the digit limit.
    val next = (digits + key).trimStart('0')
    // "0" plus '0' trims to empty, which falls back to "0".
    return next.ifEmpty { "0" }
}

/** Разница со знаком; для минуса — типографский знак U+2212. */
fun invSigned(diff: Int): String = when {
    diff > 0 -> "+$diff"
    // Prints the magnitude after the sign: -3 becomes "−3".
    diff < 0 -> "\u2212${-diff}"
    else -> "0"
}

/**
 * No anchor or no anchor type means a cell.
 */
fun kind(s: Spot): String = s.anchor?.type?.lowercase() ?: "cell"
/**
 * Without an anchor, uses the location code, or empty if that is null.
 */
fun code(s: Spot): String = s.anchor?.code ?: s.location.code.orEmpty()
