package store.denco.assembler.data.offline.zone

import kotlinx.serialization.Serializable

/**
 * Одна строка по зоне. [status] — значение ZoneStatus.
 *
 * [resolved] по умолчанию false.
 */
@Serializable
data class ZoneLine(
    val lineId: String,
    val status: String = "queued",
    val qty: Int = 0,
    val planned: Int = 0,
    val capturedAt: String? = null,
    val closedBy: String? = null,
    val title: String = "",
    val size: String? = null,
    val sticker: String? = null,
    val boxCode: String? = null,
    val placeCode: String? = null,
    val skuId: String? = null,
    /** Итог обработки строки; по умолчанию "picked". */
    val outcome: String = "picked",
    val failures: Int = 0,
    /** Признак, что ошибка по строке разрешена. */
    val resolved: Boolean = false
) {
    /** Строка требует действий: статус входит в ZoneStatus.NEEDS_ACTION и она не разрешена. */
    val needsAction: Boolean
        get() = status in ZoneStatus.NEEDS_ACTION && !resolved
}
