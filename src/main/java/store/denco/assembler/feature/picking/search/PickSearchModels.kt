package store.denco.assembler.feature.picking.search

/** Как было введено место: сканом, руками или неизвестно. */
const val PLACE_ENTRY_SCAN = "scan"
const val PLACE_ENTRY_MANUAL = "manual"
const val PLACE_ENTRY_UNKNOWN = "unknown"

/** Окно переноса места, в миллисекундах (одна минута). */
const val PLACE_CARRY_WINDOW_MS = 60_000L

/** Сколько последних записей держит хвост свежего. */
const val RECENT_TAIL = 3

/**
 * Код места для ячеек: в режиме «не найдено» — место остановки,
 * иначе — код из полосы места.
 */
fun PickSearchUiState.cellsSource(): String? =
    if (notFoundMode) stopPlaceCode else this.placeStrip().code

/**
 * The target carries this Taking answer together with its line, order and barcode.
 */
fun PickSearchAnswer.Taking.target(): PickSearchTarget =
    PickSearchTarget(lineId, orderId, barcode, this)

/**
 * Добавляет запись в хвост свежего и оставляет последние [RECENT_TAIL].
 */
fun List<PickSearchRecent>.tail(
    name: String,
    note: String,
    kind: PickSearchRecent.Kind,
): List<PickSearchRecent> =
    (this + PickSearchRecent(kind, name, note)).takeLast(RECENT_TAIL)
