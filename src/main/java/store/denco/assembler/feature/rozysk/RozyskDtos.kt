package store.denco.assembler.feature.rozysk

// Состояния строки розыска.
const val STATE_SEARCHING = "searching"
const val STATE_AWAITS = "awaits_supervisor"
const val STATE_FOUND = "found"
const val STATE_RELEASED = "released"

/** Причина: подобрано, но не упаковано. */
const val REASON_PICKED = "picked_not_packed"

/** Все сканируемые коды: код единицы, её штрихкод и код родительской единицы, без пустых. */
fun List<RozyskUnit>.scanCodes(): List<String> =
    flatMap { listOf(it.handlingUnitCode, it.handlingUnitBarcode, it.parentHandlingUnitCode) }
        .filterNotNull()
        .filter { it.isNotBlank() }

// Строка лёжки (SKU) + позиция-родитель → плоская проекция RozyskPosition.
fun RozyskSpotSku.position(line: RozyskSpotLine): RozyskPosition = RozyskPosition(
    lineId = line.lineId,
    skuCode = skuCode,
    productName = productName,
    imageUrl = imageUrl,
    barcodes = barcodes,
    size = size,
    color = color,
    qtyOrdered = line.qtyNeeded,
)

/**
 * Orphans carry lineId and qtyNeeded themselves, so no parent line is needed. State and picked
 * fields keep their defaults.
 */
fun RozyskOrphan.position(): RozyskPosition = RozyskPosition(
    lineId = lineId,
    skuCode = skuCode,
    productName = productName,
    imageUrl = imageUrl,
    barcodes = barcodes,
    size = size,
    color = color,
    qtyOrdered = qtyNeeded,
)

/** Подобранное, но не упакованное → позиция с данными подборщика. */
fun RozyskPickedItem.position(): RozyskPosition = RozyskPosition(
    lineId = lineId,
    skuCode = skuCode,
    productName = productName,
    imageUrl = imageUrl,
    barcodes = barcodes,
    size = size,
    color = color,
    qtyOrdered = qtyNeeded,
    state = REASON_PICKED,
    pickedBy = pickedBy,
    pickedByName = pickedByName,
    pickedAt = pickedAt,
    pickedFrom = pickedFrom,
)

/**
 * Uses linesTotal when the server sends it, else counts the loaded positions. With linesTotal null
 * and one position this is true; with linesTotal 3 and one position it is false.
 */
val RozyskOrder.singleLine: Boolean get() = (linesTotal ?: positions.size) == 1
