package store.denco.assembler.util

import kotlin.text.Regex

import store.denco.assembler.R

/**
 * Текстовые примитивы для приёма данных сканера.
 */

/** 0x1D — управляющий символ разделителя групп (GS). */
const val GS: Char = 0x1D.toChar()

/**
 * AIM-префикс символогии в начале буфера: «]», буква и символ-модификатор.
 */
private val SYMBOLOGY_ID_PREFIX = Regex("^\\][A-Za-z][0-9A-Za-z]")

/**
 * The anchored pattern removes only a prefix at the very start, e.g. "]C1" from "]C1010…", and
 * keeps any later "]" and GS.
 */
fun String.stripSymbologyId(): String = replaceFirst(SYMBOLOGY_ID_PREFIX, "")

/**
 * Обрезает пробелы, табуляции и переводы строк по краям. Прочие
 * управляющие символы (в том числе GS) сохраняются.
 */
fun String.trimScan(): String {
    // Only these four count: String.trim() treats GS as whitespace and would drop a trailing
    // separator.
    val isScanSpace = { c: Char -> c == ' ' || c == '\t' || c == '\r' || c == '\n' }
    var start = 0
    var end = length
    while (start < end && isScanSpace(this[start])) start++
    while (end > start && isScanSpace(this[end - 1])) end--

    return substring(start, end)
}

/** То же, что [String.trimScan], вызовом `trimScan(raw)`. */
@JvmName("trimScanOf")
fun trimScan(raw: String): String = raw.trimScan()

/**
 * Ресурс строки с причиной отказа, если в тексте есть символы вне ASCII, иначе null.
 */
fun String.nonAsciiReason(): Int? = if (all { it.code <= 0x7F }) null else R.string.data_scan_text_foreign_chars
