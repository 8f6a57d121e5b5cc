package store.denco.assembler.feature.picking

import android.content.Context
import store.denco.assembler.R
import store.denco.assembler.data.crpt.crptGtinForms
import store.denco.assembler.data.net.dto.MobilePickLineDto
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.data.net.dto.PickPlaceRef
import store.denco.assembler.data.scan.ScanEvent
import store.denco.assembler.data.scan.ScanOrigin
import store.denco.assembler.util.trimScan

/** Разом підтверджуємо всі відкриті лінії позиції одним ops-записом. */
fun MobilePickRowDto.confirmOps(
    origin: ScanOrigin,
    scannedCode: String? = null,
    place: PlaceProof = PlaceProof.None,
): List<PickConfirmOp> {
    // Closed or id-less lines are skipped. The rest go out as one op keyed by the first open line,
    // e.g. open quantities 2 and 3 give 5.
    val open = lines.filterNot { outcomeCloses(it.pickOutcome) || it.lineId.isBlank() }
    // With no open lines, no op is produced at all.
    if (open.isEmpty()) return emptyList()
    return listOf(
        PickConfirmOp(
            lineId = open.first().lineId,
            open.sumOf { it.quantity },
            via = origin,
            coveredLineIds = open.map { it.lineId },
            scannedCode = scannedCode,
            placeCode = place.code,
            verificationUnavailable = place.unavailable,
            placeLocationId = place.locationId,
            placeHandlingUnitId = place.handlingUnitId,
            placeEntry = place.entry,
        ),
    )
}

// ---- Послідовне пікування: кожний скан = 1 шт. Локальне оновлення ще до відповіді сервера. ----

/** Локально зафіксувати 1 зняту шт. на позиції [rowIndex] (до серверної звірки). */
fun List<MobilePickRowDto>.withPicked(
    rowIndex: Int,
    scanned: ScanEvent? = null,
    verificationAvailable: Boolean = true,
): List<MobilePickRowDto> = mapIndexed { i, row ->
    if (i != rowIndex || row.stopRemaining() <= 0) return@mapIndexed row
    // Lines close only when this scan takes the last unit and the place is not pending. Otherwise
    // one unit is added and the lines stay open.
    row.copy(
        lines = row.pickedLines(closing = row.stopRemaining() == 1 && !row.placePending(verificationAvailable)),
        scannedUnits = row.scannedUnits + 1,
        scannedProof = scanned ?: row.scannedProof,
    )
}

/**
 * Показати серверну чернетку (сума `qtyDraft` ліній) як уже скановані одиниці,
 * якщо локально на позиції ще нічого не скановано.
 */
fun List<MobilePickRowDto>.withServerDraft(): List<MobilePickRowDto> = map { row ->
    val drafted = row.lines.sumOf { it.qtyDraft.coerceAtLeast(0) }
    // The server draft never overrides local scans. Negative drafts count as zero, e.g. 2, -1 and
    // 3 give 5.
    if (drafted <= 0 || row.scannedUnits > 0) row else row.copy(scannedUnits = drafted)
}

/** Локально скасувати одну скановану шт. на позиції [rowIndex]. */
fun List<MobilePickRowDto>.withPickUndone(rowIndex: Int): List<MobilePickRowDto> = mapIndexed { i, row ->
    if (i != rowIndex || row.scannedUnits <= 0 || row.isClosed()) return@mapIndexed row
    // Знімаємо 1 шт. з останньої відкритої лінії, де вже щось зібрано.
    var left = 1
    // Walking in reverse makes the last eligible line lose the unit, and left caps the removal at
    // one.
    val undone = row.lines.asReversed().map { line ->
        if (!outcomeCloses(line.pickOutcome) && !line.lineId.isBlank() && left > 0 && line.qtyPicked > 0) {
            left--
            line.copy(qtyPicked = line.qtyPicked - 1)
        } else {
            line
        }
    }
    // Reverse again to restore the original line order. scannedUnits drops by one here.
    row.copy(lines = undone.asReversed(), scannedUnits = row.scannedUnits - 1)
}

/**
 * Локально підтвердити місце на позиції [rowIndex]. Якщо [taken] не задано, інші відкриті
 * позиції з тим самим місцем позначаються як підтверджені через сусіда.
 */
fun List<MobilePickRowDto>.withPlaceConfirmed(
    rowIndex: Int,
    entry: ScanOrigin,
    taken: PickPlaceRef? = null,
): List<MobilePickRowDto> {
    // Siblings are marked only when no taken place is given. A null key marks no other row.
    val key = if (taken == null) getOrNull(rowIndex)?.placeKey() else null
    return mapIndexed { i, row ->
        if (i == rowIndex) {
            row.copy(
                placeConfirmed = true,
                placeEntry = entry,
                placeTaken = taken,
            )
        } else if (key != null && !row.isClosed() && !row.placeConfirmed && row.placeKey() == key) {
            // Та сама адреса місця на іншій відкритій позиції.
            row.copy(placeCarried = true)
        } else {
            row
        }
    }
}

/** Взяти залишок: усі відкриті лінії позиції позначаються зібраними повною кількістю. */
fun List<MobilePickRowDto>.withRestTaken(rowIndex: Int): List<MobilePickRowDto> = mapIndexed { i, row ->
    if (i != rowIndex) return@mapIndexed row
    row.copy(lines = row.pickedLines(closing = true))
}

/**
 * Оновити відкриті лінії: при [closing] — закрити повною кількістю, інакше додати 1 шт.
 * першій лінії, де ще є лишок.
 */
private fun MobilePickRowDto.pickedLines(closing: Boolean): List<MobilePickLineDto> {
    // This counter limits the non-closing increment to a single line per call.
    var open = 1
    return lines.map { line ->
        if (outcomeCloses(line.pickOutcome) || line.lineId.isBlank()) return@map line
        if (closing) {
            // Closing sets the full quantity whatever was picked before.
            line.copy(pickOutcome = "picked", qtyPicked = line.quantity)
        } else {
            val remaining = line.quantity - line.qtyPicked
            // Full lines are passed over. If every line is full, nothing changes.
            if (open > 0 && remaining > 0) {
                open--
                line.copy(qtyPicked = line.qtyPicked + 1)
            } else {
                line
            }
        }
    }
}

/**
 * Ops для «Взять остаток»: без скану — ручне підтвердження, інакше — з кодом останнього скану.
 * Обидва шляхи несуть доказ місця.
 */
fun MobilePickRowDto.takeRestOps(verificationAvailable: Boolean = true): List<PickConfirmOp> {
    val place = placeProof(verificationAvailable)
    // With no scan recorded, the rest is confirmed manually.
    val last = scannedProof
        ?: return confirmOps(ScanOrigin.Manual, place = place)
    return confirmOps(
        origin = ScanOrigin.ScanBulk,
        scannedCode = last.code,
        place = place,
    )
}

/** Ops для «Завершить частично»: проблема Partial із фактично знятою кількістю. */
fun MobilePickRowDto.localPartialOp(): PickConfirmOp? {
    val proof = scannedProof ?: return null
    // Returns null for rows that are not open or have nothing scanned.
    if (!isOpen() || scannedUnits <= 0) return null
    // Picked quantity is ordered minus remaining, e.g. 5 ordered with 2 remaining gives 3.
    return problemOp(PickProblem.Partial, found = stopOrdered() - stopRemaining(), origin = proof.origin, scannedCode = proof.code)
}

/**
 * Наступна позиція для auto-focus: поточна, якщо вона todo і не відкладена; інакше перша todo
 * після неї, потім перша todo з початку списку; якщо такої нема — поточна.
 */
fun nextTodoIndex(rows: List<MobilePickRowDto>, from: Int): Int {
    val current = rows.getOrNull(from)
    // A deferred current row is skipped, but later rows are not checked for deferral.
    if (current != null && current.isTodo() && !current.isDeferred()) return from
    (from + 1..rows.lastIndex).firstOrNull { rows[it].isTodo() }?.let { return it }
    return rows.indices.firstOrNull { rows[it].isTodo() } ?: from
}

/**
 * Читабельна назва позиції для заголовка флоу.
 *
 * Пріоритет: [MobilePickRowDto.variantToken] → [MobilePickRowDto.skuCode] → fallback.
 */
fun MobilePickRowDto.pickLabel(context: Context): String =
    variantToken?.takeIf { it.isNotBlank() }
        ?: skuCode?.takeIf { it.isNotBlank() }
        ?: context.getString(R.string.pick_flow_position_no_article)

/** Відомі коди позиції: штрихкоди та основний штрихкод, без порожніх. */
fun MobilePickRowDto.knownBarcodes(): List<String> = (barcodes + listOfNotNull(barcodePrimary))
    .mapNotNull { it.trimScan()?.takeIf(String::isNotEmpty) }

/** Чи збігається скан з одним із відомих кодів позиції. */
fun MobilePickRowDto.matchesBarcode(scanned: String): Boolean = knownBarcodes().matchesBarcode(scanned)

/**
 * Скан звіряється з кодами як є і з його GTIN-формами, без урахування регістру.
 */
fun Iterable<String>.matchesBarcode(scanned: String): Boolean {
    // The raw scan and its GTIN forms are all candidates.
    val forms = listOf(scanned) + crptGtinForms(scanned)
    return any { code ->
        val base = code.trimScan()?.takeIf(String::isNotEmpty) ?: return@any false
        forms.any { it.equals(base, ignoreCase = true) }
    }
}
