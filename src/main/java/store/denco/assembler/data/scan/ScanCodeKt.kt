/*
 * Normalizes raw scanner text and sorts it into a ScanClass: classifyScan strips the AIM prefix,
 * tries handling-unit, location and bare-address checks first, then SSCC extraction with
 * check-digit validation, then marking-code parsing. boxKey and markKey reuse the SSCC
 * normalization to build lookup keys, and markKey adds a pallet: prefix for pallets.
 */
@file:JvmName("ScanCodeKt")

package store.denco.assembler.data.scan

import kotlin.text.Regex

import store.denco.assembler.data.crpt.CrptCodeParser
import store.denco.assembler.data.crpt.CrptParseResult
import store.denco.assembler.util.trimScan

const val HU_PREFIX = ""
const val LOCATION_PREFIX = "DENCO:"
private val AIM_PREFIX = Regex("")
private val SSCC_RAW = Regex("")
private val BARE_ADDRESS = Regex("")
private val NODE_ADDRESS = Regex("")

/**
 * Номер единицы обработки без префикса. Для 13-символьного кода, оканчивающегося восемью цифрами,
 * возвращаются эти цифры без ведущих нулей; иначе — код без префикса как есть.
 */
fun huNumber(code: String): String {
    val stripped = code.removePrefix(HU_PREFIX)
    val last8 = stripped.takeLast(8)
    // A 13-character code ending in 00012345 yields 12345, because the Long round trip drops the
    // leading zeros.
    return if (stripped.length == 13 && last8.all(Char::isDigit)) last8.toLong().toString() else stripped
}

/** Проверка контрольной цифры SSCC. */
fun ssccCheckOk(eighteenDigits: String): Boolean {
    val d = eighteenDigits.map { it - '0' }
    // Weights run leftward from the digit beside the check digit as 3, 1, 3 and so on. A weighted
    // sum of 57 needs check digit 3, and the outer % 10 maps a remainder of 0 to check digit 0.
    val sum = d.dropLast(1).reversed().mapIndexed { i, v -> v * (if (i % 2 == 0) 3 else 1) }.sum()
    return (10 - sum % 10) % 10 == d.last()
}

/**
 * Код коробки поставщика (SSCC) → нормализованный `00`+SSCC, иначе null.
 */
fun normalizeSupplierBox(raw: String): String? {
    val trimmed = raw.trimScan().removePrefix(HU_PREFIX).trimStart(*charArrayOf())
    val match = SSCC_RAW.find(trimmed) ?: return null
    return "00" + match.groupValues[1]
}

/**
 * Falls back to the normalized scan text when no SSCC is found, so every input yields some key.
 */
fun boxKey(raw: String): String = normalizeSupplierBox(raw) ?: raw.normalizeScan().trimStart(*charArrayOf())

fun markKey(kind: String, raw: String): String =
    if (kind == "pallet") "pallet:" + boxKey(raw) else boxKey(raw)

fun isNodeBarcode(code: String): Boolean = NODE_ADDRESS.matches(code)

// Helpers ——

/** Обрезает скан и снимает AIM-префикс. */
fun String.normalizeScan(): String = AIM_PREFIX.replaceFirst(this.trimScan(), "")

/** Классифицирует отсканированный код. */
fun classifyScan(raw: String): ScanClass {
    val code = raw.normalizeScan()
    // Order matters: the prefix and address checks win, so SSCC and marking-code parsing run only
    // for codes that none of them matched.
    return when {
        code.isEmpty() -> ScanClass.EMPTY
        code.startsWith(HU_PREFIX, ignoreCase = true) -> ScanClass.HANDLING_UNIT
        code.startsWith(LOCATION_PREFIX, ignoreCase = true) -> ScanClass.LOCATION
        BARE_ADDRESS.matches(code) -> ScanClass.LOCATION
        else -> {
            val box = normalizeSupplierBox(raw)
            when {
                box != null && ssccCheckOk(box.removePrefix("00")) -> ScanClass.SUPPLIER_BOX
                box != null -> ScanClass.INVALID_SUPPLIER_BOX
                CrptCodeParser.parse(code) is CrptParseResult.Success -> ScanClass.MARKING_CODE
                else -> ScanClass.SKU_CANDIDATE
            }
        }
    }
}
