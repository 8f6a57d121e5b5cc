package store.denco.assembler.feature.wms.receive

import store.denco.assembler.data.scan.ScanClass
import store.denco.assembler.data.scan.classifyScan
import store.denco.assembler.data.wms.ReceiptLineOut

/**
 * Состояние экрана разноски: открытое место, его содержимое, лента сканов и строки поставки.
 * Все переходы — чистые функции, возвращающие новое состояние.
 */

data class PutState(
    val target: PutTarget? = null,
    /** код места → позиции в нем. */
    val contents: Map<String, List<PutRow>> = emptyMap(),
    /** лента отсканированных строк. */
    val feed: List<PutRow> = emptyList(),
    /** строки поставки; `null` — еще не загружены. */
    val lines: List<ReceiptLineOut>? = null,
    /** загрузка строк поставки не удалась. */
    val linesFailed: Boolean = false,
    val expected: Int? = null,
    /** кэш карточек по баркоду. */
    val skus: Map<String, PutSku> = emptyMap(),
    val plate: PutPlate? = null,
    val last: String? = null,
    val writes: List<PutWrite> = emptyList(),
    val queuedPcs: Int = 0,
    val confirmSurplus: Boolean = false,
    val touchedSku: String? = null,
    val bindSheet: BindSheetState? = null,
    val unidentified: Int = 0,
) {
    /** принято по строкам поставки плюс штуки в очереди; null, пока строки не загружены. */
    val accepted: Int? get() = lines?.let { ls -> ls.sumOf { it.receivedQty } + queuedPcs }
    /**
     * This counts receipt lines, not pieces, and queued pieces are excluded. It is 0 both when
     * lines are not loaded and when nothing has been received.
     */
    val started: Int get() = lines?.count { it.receivedQty > 0 } ?: 0
    /**
     * Queued writes are included in the sum.
     */
    val sessionPcs: Int get() = writes.sumOf { it.qty }
    /**
     * Articles are keyed by skuId, or by barcode when skuId is null. For example, writes (A,
     * "111", 2), (A, "222", 1) and (null, "333", 5) give the keys A, A and "333", so this is 2
     * articles and sessionPcs is 8.
     */
    val sessionArticles: Int get() = writes.map { it.skuId ?: it.barcode }.distinct().size

    /** позиции открытого места. */
    val rows: List<PutRow> get() = target?.let { contents[it.code] } ?: emptyList()

    /** штук в открытом месте; отклоненные позиции не считаются. */
    val targetQty: Int get() = (target?.before ?: 0) + rows.sumOf { if (it.mark == BoxMark.REJECTED) 0 else it.qty }
    /**
     * Only rows with positive qty that are not REJECTED are counted. Unlike targetQty,
     * target.before adds nothing here.
     */
    val targetArticles: Int get() = rows.count { it.qty > 0 && it.mark != BoxMark.REJECTED }
    /**
     * This counts writes, not pieces. For pieces, see queuedPcs.
     */
    val queuedWrites: Int get() = writes.count { it.queued }

    /** штук, записанных по кодам маркировки. */
    val crptCount: Int get() = writes.filter { classifyScan(it.barcode) == ScanClass.MARKING_CODE }.sumOf { it.qty }

    /**
     * Карточка известна, строки поставки загружены, но артикула среди них нет.
     * Пока строк нет (или они пусты) — false.
     */
    fun notInReceipt(barcode: String): Boolean {
        // A barcode with no cached card is never reported as missing from the receipt.
        val sku = skus[barcode] ?: return false
        val known = lines
        return !known.isNullOrEmpty() && known.none { it.skuId == sku.id }
    }

    /** кладет скан в ленту и, если место указано, в его содержимое. */
    fun add(code: String?, barcode: String, qty: Int, where: String, now: Long, mark: BoxMark? = BoxMark.FRESH) =
        copy(
            contents = if (code != null) contents + (code to bump(contents[code] ?: emptyList(), barcode, null, qty, now, mark)) else contents,
            feed = bump(feed, barcode, where, qty, now, mark),
        )

    /** ставит метку на позиции с этим баркодом в месте и на строку ленты с тем же barcode+where. */
    fun mark(code: String?, barcode: String, where: String, mark: BoxMark?): PutState = copy(
        contents = if (code != null) contents + (code to contents[code].orEmpty().map { if (it.barcode == barcode) it.copy(mark = mark) else it }) else contents,
        feed = feed.map { if (it.barcode == barcode && it.where == where) it.copy(mark = mark) else it },
    )

    /** выставляет принятое количество строке поставки с этим артикулом. */
    fun withLine(skuId: String?, received: Int?): PutState =
        if (skuId == null || received == null) this else copy(
            lines = lines?.map { if (it.skuId == skuId) it.copy(receivedQty = received) else it },
        )

    /** сдвигает принятое количество строки на delta, не ниже нуля. */
    fun lineDelta(skuId: String?, delta: Int): PutState =
        if (skuId == null) this else copy(
            lines = lines?.map { if (it.skuId == skuId) it.copy(receivedQty = (it.receivedQty + delta).coerceAtLeast(0)) else it },
        )
}
