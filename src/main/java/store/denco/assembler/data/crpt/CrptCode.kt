package store.denco.assembler.data.crpt

/**
 * Разобранный код маркировки (Честный ЗНАК, GS1 DataMatrix).
 *
 * Сырое значение ([rawPayload]) храним как есть, рядом — выделенные [gtin] и [serial].
 *
 * Поддерживается только GTIN-14 (AI 01 фиксированно 14 цифр).
 */
data class CrptCode(
    val rawPayload: String,
    val gtin: String,
    val serial: String,
)
