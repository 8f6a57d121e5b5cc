package store.denco.assembler.feature.wms

import android.content.Context
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceContentItemDto
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.wms.SkuOut
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.feature.wms.WmsContainerContentViewModel.RowStatus
import store.denco.assembler.feature.wms.WmsContainerContentViewModel.ScanRow
import store.denco.assembler.feature.wms.WmsContainerContentViewModel.UiState
import store.denco.assembler.feature.wms.stock.SkuIdentityData
import store.denco.assembler.feature.wms.stock.identityOf
import store.denco.assembler.ui.component.OutcomeTone

/** Контейнеры, в которые сканировать больше нельзя. */
private val TERMINAL = setOf("CONSUMED", "SHIPPED", "CANCELLED", "REJECTED")

/** [ScanRow] журнала сканов для одного отправленного скана. */
private fun scanRow(
    scanId: String,
    barcode: String,
    quantity: Int,
    status: RowStatus,
    note: String,
    applied: Boolean = false,
): ScanRow = ScanRow(scanId, barcode, quantity, status, note, applied)

/**
 * Итог отправки скана в контейнер. Предупреждение (или `hint`) сервера ложится
 * в статус строки и сводку; без связи скан остаётся в отправке.
 */
fun WmsResult.scanSendOutcome(
    context: Context,
    scanId: String,
    barcode: String,
    quantity: Int,
): ScanSendOutcome = when (this) {
    is WmsResult.HandlingUnitScanned -> {
        val warning = scan.warning ?: scan.hint
        // A scan counts as applied only if the server applied it and sent neither a warning nor a
        // hint. The row still stores the raw scan.applied, so a row can hold applied = true with
        // status WARNING.
        val applied = scan.applied && warning == null
        val status = when {
            applied -> RowStatus.CONFIRMED
            else -> RowStatus.WARNING
        }
        val summary = when {
            applied -> context.getString(R.string.inspector_written)
            // The server did not apply the scan and gave no reason, so a generic "no transaction"
            // text stands in.
            warning == null -> context.getString(R.string.wms_container_content_no_transaction)
            else -> warning
        }
        // Warnings still confirm the scan and keep scanning on; only the tone and text differ.
        ScanSendOutcome(
            row = scanRow(scanId, barcode, quantity, status, summary, applied = scan.applied),
            feedback = if (applied) ScanOutcome.APPLIED else ScanOutcome.ACCEPTED,
            outcome = when {
                // Uses the same wording as the row summary, so the row and the banner agree.
                applied -> ContainerOutcome(context.getString(R.string.inspector_written), tone = OutcomeTone.Ok)
                else -> ContainerOutcome(warning ?: context.getString(R.string.wms_container_content_no_transaction), tone = OutcomeTone.Warn)
            },
            clearPending = true,
            refreshUnit = true,
        )
    }
    is WmsResult.Offline, is WmsResult.ServerError -> ScanSendOutcome(
        row = scanRow(
            scanId, barcode, quantity, RowStatus.SENDING,
            context.getString(R.string.wms_container_content_offline_note),
        ),
        feedback = ScanOutcome.ACCEPTED,
        outcome = ContainerOutcome(context.getString(R.string.wms_container_content_offline_note), tone = OutcomeTone.Neutral),
        clearPending = true,
    )
    else -> {
        // Any result other than a scan, offline or server error is a real rejection. The row turns
        // FAILED and the same text goes into contentIssue.
        val failure = containerFailure(
            context,
            R.string.wms_container_content_scan_what,
            R.string.wms_container_content_scan_next,
        )
        ScanSendOutcome(
            row = scanRow(scanId, barcode, quantity, RowStatus.FAILED, failure),
            feedback = ScanOutcome.ERROR,
            error = failure,
        )
    }
}

/**
 * Итог закрытия контейнера. Без связи или при сбое сервера задачу всё равно
 * считаем завершённой; прочие ошибки показываем текстом.
 */
fun WmsResult.closeOutcome(context: Context): CloseOutcome = when (this) {
    is WmsResult.HandlingUnitLoaded -> CloseOutcome(ScanOutcome.TASK_DONE, unit = unit, closed = true)
    is WmsResult.Offline, is WmsResult.ServerError ->
        CloseOutcome(ScanOutcome.TASK_DONE, closed = true)
    else -> CloseOutcome(
        ScanOutcome.ERROR,
        error = containerFailure(
            context,
            R.string.wms_container_content_close_what,
            R.string.pick_place_retry_short,
        ),
    )
}

/** Текст сбоя при старте размещения контейнера. */
fun WmsResult.putawayStartFailure(context: Context): String =
    containerFailure(
        context,
        R.string.wms_container_content_place_what,
        R.string.pick_place_retry_short,
    )

/** Текст сбоя при завершении размещения; ненайденную ячейку называем по коду. */
fun WmsResult.putawayDoneFailure(context: Context, code: String): String = when (this) {
    is WmsResult.NotFound -> context.getString(R.string.wms_container_content_bin_not_found, code)
    else -> containerFailure(
        context,
        R.string.wms_container_content_place_fail_what,
        R.string.stocktake_scan_cell_retry,
    )
}

// ─── SKU одного скана ────────────────────────────────────────────────────────

/** Тождество артикула для строки этого контейнера (карточка/строка неизвестна — только скан). */
fun SkuOut.containerIdentity(scannedBarcode: String): SkuIdentityData = identityOf(
    skuCode = skuCode,
    name = name,
    variantToken = variantToken,
    baseArticle = baseArticle,
    scannedBarcode = scannedBarcode,
    imageUrl = imageUrl,
)

// ─── Производные экрана ──────────────────────────────────────────────────────

/** Сколько позиций несёт контейнер — склейка по `sku_id`. */
val UiState.positions: Int get() = contents?.items.orEmpty().distinctBy { it.skuId }.size

/** Сколько единиц лежит — сумма `qty_on_hand` по строкам содержимого. */
val UiState.totalUnits: Int get() = contents?.items.orEmpty().sumOf { it.qtyOnHand }

/** В контейнер ещё можно класть товар: он есть и его жизненный цикл не терминальный. */
val UiState.canHandle: Boolean
    get() = unit != null && unit.lifecycle.uppercase() !in TERMINAL

/** Закрыть контейнер можно, пока его lifecycle `OPENED`. */
val UiState.canClose: Boolean get() = unit?.lifecycle == "OPENED"

/** Открыта док-плашка: есть ожидающий штрихкод или артикул. */
val UiState.dockOpen: Boolean get() = pendingBarcode != null || pendingIdentity != null

/** Строка «что сканируется» в доке — позиция штрихкода/SKU дока. */
val UiState.dockVariant: String? get() = pendingIdentity?.variant ?: pendingBarcode

/** Строки содержимого, которые несут тот же код записи или тот же `skuId`, что и док-плашка. */
val UiState.matchedItems: List<PlaceContentItemDto>
    get() {
        val code = pendingWriteCode
        val skuId = pendingSkuId
        // If both keys are null, nothing can match, so the scan of contents is skipped.
        if (code == null && skuId == null) return emptyList()
        return contents?.items.orEmpty().filter { item ->
            (code != null && item.matches(code)) || (skuId != null && skuId == item.skuId)
        }
    }

/** Сколько этого артикула уже лежит в контейнере (отметка «✓ в коробке»). */
val UiState.inBoxNow: Int get() = matchedItems.sumOf { it.qtyOnHand }

/** Совпадает ли штрихкод сканирования с позицией содержимого. */
private fun PlaceContentItemDto.matches(scanCode: String): Boolean =
    barcodes.any { it == scanCode } || scanCode == barcode

/**
 * Содержимое одним плоским списком: сначала док-плашка (если в содержимом ещё нет
 * её строки) и неподтверждённые сканы, которых сервер ещё не несёт, затем строки
 * содержимого с пометкой «в коробке» и последним неподтверждённым сканом их кода.
 */
fun UiState.contentLines(): List<ContentLine> {
    val items = contents?.items.orEmpty()
    // inventoryItemId values of rows matching the dock, by write code or skuId.
    val boxIds = matchedItems.map { it.inventoryItemId }.toSet()

    // Every scan not yet CONFIRMED is live, including SENDING, WARNING and FAILED rows.
    val liveRows = rows.filter { it.status != RowStatus.CONFIRMED }

    val persisted = items.map { item ->
        val mine = item.inventoryItemId in boxIds
        // Shows the first unconfirmed scan of this row's barcode. Its quantity is not added to
        // qtyOnHand, which stays the server figure.
        val doubleCount = liveRows.firstOrNull { row -> item.matches(row.barcode) }
        ContentLine(
            item = item,
            quantity = item.qtyOnHand,
            highlighted = mine,
            own = doubleCount,
        )
    }
    val dock = buildList {
        // The phantom dock line appears only when no content row matches the dock. Otherwise the
        // matching content rows carry the "in box" mark, so the article is never listed twice.
        if (dockOpen && boxIds.isEmpty()) add(
            ContentLine(
                item = pendingItem(),
                quantity = pendingQuantity,
                highlighted = true,
                own = liveRows.firstOrNull { it.barcode == pendingWriteCode },
                isNew = true,
            ),
        )
        // Lists unconfirmed scans the server does not carry yet. It skips the dock's own code and
        // any barcode already matched by a content row. Example: content rows A (dock article) and
        // B, plus a live scan of code C found in neither. The list becomes [C, A (in box), B].
        liveRows
            .filter { row -> row.barcode != pendingWriteCode && items.none { it.matches(row.barcode) } }
            .forEach { row -> add(ContentLine(asItem(row), row.quantity, own = row)) }
    }
    // Dock and unconfirmed scans always come before server rows.
    return dock + persisted
}

/** Фантом дока в плоской форме содержимого — свой же рендер, ничего нового не измерять. */
private fun UiState.pendingItem(): PlaceContentItemDto {
    val identity = pendingIdentity
    // Falls back to the raw scanned barcode, then to an empty string. A blank code makes
    // hasBarcode false.
    val code = pendingWriteCode ?: pendingBarcode.orEmpty()
    return PlaceContentItemDto(
        skuId = pendingSkuId ?: "",
        skuCode = identity?.variant ?: code,
        productName = identity?.name ?: "",
        barcode = code,
        baseArticle = identity?.article,
        variantToken = identity?.variant,
        hasBarcode = code.isNotBlank(),
        imageUrl = identity?.imageUrl,
    )
}

/** Скан, строку которого сервер ещё не несёт, — в плоский рендер по его штрихкоду. */
private fun asItem(row: ScanRow): PlaceContentItemDto = PlaceContentItemDto(
    skuCode = row.barcode,
    barcode = row.barcode,
    hasBarcode = true,
)

// ─── PutawayItem: что и как писать ───────────────────────────────────────────

/**
 * Код записи из строки содержимого: первый штрихкод из `barcodes`, иначе `barcode`.
 * Пустой код или строка без штрихкода — `null` (строка неадресуема).
 */
fun PlaceContentItemDto.writeCode(): String? =
    (barcodes.firstOrNull() ?: barcode)?.takeIf { it.isNotBlank() && hasBarcode }

/** Карточка строки — тем же [SkuIdentityData], что и скан (один формат подписи/арта). */
fun PlaceContentItemDto.identity(): SkuIdentityData = identityOf(
    skuCode = skuCode,
    name = productName,
    variantToken = variantToken,
    baseArticle = baseArticle,
    imageUrl = imageUrl,
)

// ─── Док: найти артикул ──────────────────────────────────────────────────────

/** Итог опознания артикула по штрихкоду для дока. */
fun WmsResult.identityOutcome(context: Context, barcode: String): ContainerOutcome = when (this) {
    is WmsResult.SkuResolved -> ContainerOutcome(
        context.getString(R.string.wms_container_qty_prompt, sku.containerIdentity(barcode).variant),
        tone = OutcomeTone.Neutral,
    )
    is WmsResult.Denied -> ContainerOutcome(message, tone = OutcomeTone.Warn)
    is WmsResult.Offline -> ContainerOutcome(
        context.getString(R.string.wms_container_qty_identity_offline),
        tone = OutcomeTone.Neutral,
    )
    else -> ContainerOutcome(
        context.getString(R.string.wms_container_qty_unknown_sku, barcode),
        context.getString(R.string.wms_container_qty_unknown_next),
        OutcomeTone.Warn,
    )
}

/**
 * Пока плашка открыта, экран не принимает нового кода: повтор того же кода
 * показывает текущее количество, другой код — предупреждение.
 */
fun UiState.busyScanOutcome(context: Context, barcode: String): ContainerOutcome {
    // Compares against pendingWriteCode, not pendingBarcode. A dock opened from a row, where
    // pendingBarcode is null, still recognises a rescan of that row's code.
    if (barcode == pendingWriteCode) return ContainerOutcome(
        context.getString(R.string.wms_container_qty_same_scan, pendingQuantity),
        tone = OutcomeTone.Ok,
    )
    // The hint names the dock's variant, or its write code when no identity is known.
    return ContainerOutcome(
        context.getString(R.string.wms_container_qty_busy_scan, barcode),
        context.getString(R.string.wms_container_qty_busy_scan_next, dockVariant ?: pendingWriteCode.orEmpty()),
        OutcomeTone.Warn,
    )
}

/** Предупреждение для строки содержимого без штрихкода. */
fun PlaceContentItemDto.noBarcodeOutcome(context: Context): ContainerOutcome = ContainerOutcome(
    context.getString(R.string.wms_container_row_no_barcode, identity().variant),
    context.getString(R.string.wms_container_row_no_barcode_next),
    OutcomeTone.Warn,
)

/**
 * Скан в док: повтор того же штрихкода сохраняет набранное количество и артикул,
 * другой штрихкод начинает заново с 1.
 */
fun UiState.pendingFromScan(context: Context, barcode: String): UiState {
    // Matches against pendingBarcode. After a row tap pendingBarcode is null, so any scan, even of
    // the row's own code, restarts at quantity 1 and drops identity and skuId.
    val sameSku = barcode == pendingBarcode
    // The write code always becomes the scanned barcode, whether the scan is the same or new.
    return copy(
        pendingBarcode = barcode,
        pendingQuantity = if (sameSku) pendingQuantity else 1,
        pendingScanId = if (sameSku) pendingScanId else null,
        pendingIdentity = if (sameSku) pendingIdentity else null,
        pendingWriteCode = barcode,
        pendingSkuId = if (sameSku) pendingSkuId else null,
        outcome = ContainerOutcome(
            context.getString(R.string.wms_container_qty_prompt_raw, barcode),
            tone = OutcomeTone.Neutral,
        ),
    )
}

/** Тап по строке открывает док для её артикула с количеством 1. */
fun UiState.openedForRow(context: Context, row: PlaceContentItemDto, code: String): UiState {
    val identity = row.identity()
    // A blank skuId becomes null so that matchedItems does not join every content row whose skuId
    // is also blank.
    val skuId = row.skuId.takeIf { it.isNotBlank() }
    // pendingBarcode stays null here. The dock is open through pendingIdentity alone, so dockOpen
    // still holds.
    return copy(
        pendingBarcode = null,
        pendingQuantity = 1,
        pendingScanId = null,
        pendingIdentity = identity,
        pendingWriteCode = code,
        pendingSkuId = skuId,
        outcome = ContainerOutcome(
            context.getString(R.string.wms_container_qty_prompt, identity.variant),
            tone = OutcomeTone.Neutral,
        ),
    )
}

// ─── Содержимое ──────────────────────────────────────────────────────────────

/** Авторитетное содержимое с сервера; сбой — явной ошибкой (не вечный «Загрузка…»). */
fun UiState.withContents(context: Context, result: WmsResult): UiState = when (result) {
    is WmsResult.PlaceContentsLoaded -> copy(contentsLoading = false, contents = result.place)
    else -> copy(
        contentsLoading = false,
        contentsError = containerError(
            context,
            R.string.wms_container_contents_error_what,
            R.string.wms_container_contents_error_next,
        ),
    )
}
