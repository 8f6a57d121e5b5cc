package store.denco.assembler.feature.assembly

/**
 * Отвергнутая отгрузка МП (`ship_state == "rejected"`).
 *
 * `ship_error` с бэка в виде «{Имя МП}. {причина}». [mp] и [reason]
 * могут оказаться пустыми, если бэк заполнил `ship_error` иначе, чем
 * ожидаем — [text] всегда показываем как есть, отдельные
 * поля только обогащают отображение, не управляют логикой.
 */
data class ShipRejection(
    val text: String,
    /** Сколько раз уже отвергнута: значение при открытии + новые отказы
     * (см. [reduceShipRejected]). */
    val attempts: Int,
    /** Время последнего отказа: `ship_failed_at` с бэка либо значение,
     * переданное в [reduceShipRejected]; может быть null. */
    val at: String? = null,
) {
    /**
     * Splits at the first ". ": "Ozon. Повторите позже" gives mp "Ozon". With no separator, mp is
     * empty.
     */
    val mp: String get() = text.substringBefore(". ", "").takeIf { text.contains(". ") } ?: ""
    /**
     * With no separator, reason is the whole text, trimmed.
     */
    val reason: String get() = text.substringAfter(". ", text).trim()
    /**
     * A rejection is retryable only if the reason contains "повторите", in any case.
     */
    val retryable: Boolean get() = reason.contains("повторите", ignoreCase = true)

    /** Код логотипа МП из [mp]; `null` — показываем текст, не картинку. */
    fun mpLogoKey(): String? =
        when (mp) {
            "Wildberries" -> "wb"
            "Ozon" -> "ozon"
            "Яндекс.Маркет" -> "ym"
            else -> null
        }
}
