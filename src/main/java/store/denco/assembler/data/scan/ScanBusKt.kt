@file:JvmName("ScanBusKt")

package store.denco.assembler.data.scan

// —— Сервисные этикетки ————————————————————————————————————————————————

const val SVC_SHORTAGE = "SVC:SHORTAGE"
const val SVC_BRACK    = "SVC:BRACK"
const val SVC_PACK_ZONE = "SVC:PACK_ZONE"

// —— Адрес и код проверки (helpers) ————————————————————————————————————————

/** Класс сервисной этикетки: null для любого не-сервисного текста. Регистронезависимо. */
fun classifyServiceLabel(code: String): ServiceLabel? = when (code.trim().uppercase()) {
    SVC_SHORTAGE -> ServiceLabel.Shortage
    SVC_BRACK    -> ServiceLabel.Brack
    SVC_PACK_ZONE -> ServiceLabel.PackZone
    else -> null
}

/** [digits] (3 цифры) → ключ ячейки из [cells] с таким значением; иначе null. */
fun matchCheckDigit(digits: String, cells: Map<String, String>): String? {
    if (digits.length != 3 || digits.any { !it.isDigit() }) return null
    return cells.entries.firstOrNull { it.value == digits }?.key
}
