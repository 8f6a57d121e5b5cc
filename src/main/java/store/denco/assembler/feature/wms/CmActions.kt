package store.denco.assembler.feature.wms

/** Склеить пару из `cmShort` в одну строку. */
fun cmShortText(code: String): String = cmShort(code).let { (head, tail) -> "$head$tail" }

/**
 * Разбить код ячейки на части через «·»; если код не разбирается — вернуть его как есть.
 */
fun cellText(code: String): String = cellParts(code)?.joinToString("\u00a0\u00b7\u00a0") ?: code
