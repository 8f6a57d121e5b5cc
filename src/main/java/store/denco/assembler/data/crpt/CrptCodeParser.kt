package store.denco.assembler.data.crpt

/**
 * Парсит сырое значение сканера в [CrptCode]. Разбирает AI 01 (GTIN-14) и AI 21 (serial до
 * разделителя GS); прочие AI пропускаются до следующего разделителя. Ведущий GS отбрасывается.
 *
 * Возвращает [CrptParseResult.Failure], если GTIN не из 14 цифр или не найдены GTIN и непустой serial.
 * Контрольные поля кода парсер не проверяет.
 */
object CrptCodeParser {

    /** Длина GTIN-14 — AI 01 всегда ровно 14 цифр. */
    private const val GTIN_LEN = 14

    fun parse(input: String): CrptParseResult {
        if (input.isBlank()) return CrptParseResult.Failure(CrptParseError.InvalidFormat)

        // rawPayload still keeps the leading GS. Any GS inside the string is skipped by the loop.
        val src = if (input.firstOrNull() == '\u001D') input.substring(1) else input
        var gtin: String? = null
        var serial: String? = null
        var i = 0
        while (i < src.length) {
            if (src[i] == '\u001D') { i++; continue }
            // A single trailing character cannot form an AI.
            if (i + 2 > src.length) break
            when (src.substring(i, i + 2)) {
                "01" -> {
                    val end = i + 2 + GTIN_LEN
                    // A truncated or non-digit GTIN fails the whole parse instead of being
                    // skipped.
                    if (end > src.length) return CrptParseResult.Failure(CrptParseError.InvalidFormat)
                    val raw = src.substring(i + 2, end)
                    if (raw.any { !it.isDigit() }) return CrptParseResult.Failure(CrptParseError.InvalidFormat)
                    gtin = raw
                    i = end
                }
                "21" -> {
                    val start = i + 2
                    var end = start
                    while (end < src.length && src[end] != '\u001D') end++
                    serial = src.substring(start, end)
                    i = end
                }
                else -> {
                    // An unknown AI with no GS after it cannot be split from what follows, so
                    // parsing stops there.
                    val next = src.indexOf('\u001D', i)
                    if (next < 0) break
                    i = next + 1
                }
            }
            // Parsing stops once both fields are found, so later AIs are never checked. Example:
            // "0104601234567890" + "21ABC" gives GTIN 04601234567890 and serial ABC.
            if (gtin != null && !serial.isNullOrEmpty()) break
        }
        if (gtin == null || serial.isNullOrEmpty()) {
            return CrptParseResult.Failure(CrptParseError.InvalidFormat)
        }
        return CrptParseResult.Success(CrptCode(rawPayload = input, gtin = gtin, serial = serial))
    }
}
