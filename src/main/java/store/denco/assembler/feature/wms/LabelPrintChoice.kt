package store.denco.assembler.feature.wms

import store.denco.assembler.core.parseInstantMillis
import store.denco.assembler.data.wms.PackStationOut

/** Станция считается онлайн, если её агент молчал не дольше этого. */
private const val AGENT_SILENT_MS = 120_000L

/** Идентификатор встроенного принтера этого устройства. */
const val DEVICE_PRINTER = "device"

/**
 * Код размера рулона по ширине и высоте бирки в мм; null, если размер
 * не из известных.
 */
fun rollCode(w: String?, h: String?): String? {
    // Null or unparseable sizes give null. Parsing to Double makes "58", "58.0" and "58.00" all
    // match.
    val width = w?.toDoubleOrNull()
    val height = h?.toDoubleOrNull()
    return when {
        width == 58.0 && height == 40.0 -> "58x40"
        width == 75.0 && height == 120.0 -> "75x120"
        else -> null
    }
}

/** Подпись размера бирки. */
fun sizeTitle(code: String, spaced: Boolean = false): String {
    val sep = if (spaced) " × " else "×"
    return code.replace("x", sep)
}

/**
 * Станция онлайн, если `polledAt` не старше порога. Неразобранное поле
 * считаем онлайном.
 */
fun stationOnline(polledAt: String?, now: Long): Boolean {
    // A missing or unparseable timestamp counts as online, so the station is not pushed down the
    // list.
    val ms = parseInstantMillis(polledAt) ?: return true
    // Example: polled 120000 ms ago is online, 120001 ms ago is offline. A timestamp in the future
    // counts as online.
    return now - ms <= AGENT_SILENT_MS
}

/** Название станции с номером по формату [numbered], если номер задан. */
fun stationTitle(s: PackStationOut, numbered: String): String {
    // A null or blank number falls back to the bare name. The format gets the number first, then
    // the name.
    val n = s.stationNumber?.takeIf { it.isNotBlank() } ?: return s.name
    return String.format(numbered, n, s.name)
}

/**
 * Варианты принтера: активные станции с принтером (на выбранном складе, если
 * он задан) и встроенный принтер устройства, если известен его IP.
 * Порядок: запомненный первым, затем онлайн, затем офлайн.
 */
fun printerOptions(
    stations: List<PackStationOut>,
    warehouseId: String?,
    deviceIp: String?,
    lastId: String?,
    now: Long,
    deviceName: String,
    numbered: String,
): List<PrinterOption> {
    val list = stations
        .filter { it.isActive && it.hasPrinter && (warehouseId == null || it.warehouseId == warehouseId) }
        .map {
            PrinterOption(
                id = it.id,
                name = stationTitle(it, numbered),
                online = stationOnline(it.agentPolledAt, now),
                roll = rollCode(it.labelWMm, it.labelHMm),
            )
        }
        .toMutableList()
    if (!deviceIp.isNullOrBlank()) {
        // The device printer is always online and has no known roll size.
        list += PrinterOption(DEVICE_PRINTER, deviceName, online = true, roll = null, ip = deviceIp)
    }
    // The sort is stable, so options keep their input order within each group.
    return list.sortedWith(compareBy { if (it.id == lastId) 0 else if (it.online) 1 else 2 })
}

/**
 * С чем форма выбора стартует: запомненный, если он ещё в списке; иначе
 * единственный; иначе — первый онлайн.
 */
fun defaultPrinter(options: List<PrinterOption>, remembered: String?): PrinterOption? =
    options.firstOrNull { it.id == remembered } ?: options.singleOrNull() ?: options.firstOrNull { it.online }

/** Копий по умолчанию: для паллеты 2, для остального 1. */
fun defaultCopies(type: String): Int = if (type == "PALLET") 2 else 1
