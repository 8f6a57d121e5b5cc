package store.denco.assembler.feature.wms.receive

import store.denco.assembler.data.offline.StockOperation
import store.denco.assembler.data.wms.ReceiptBoxOut

/**
 * The defaults give the starting screen: shelf mode, waiting for the first scan.
 */
data class ReceiveWorkUiState(
    val mode: ReceiveMode = ReceiveMode.SHELF,
    val step: WorkStep = WorkStep.SCAN_WHAT,
    val held: HeldItem? = null,
    val holder: HeldItem? = null,     // на чем несу (палета/контейнер)
    val packed: Int = 0,
    val flash: FlashData? = null,
    val chip: ChipData? = null,
    val error: String? = null,
    val busy: Boolean = false,
    val adjust: AdjustChoice? = null,
    val client: ClientRef? = null,
    val target: TargetLocation? = null,
    // причина остатка; null = ещё не выбрана
    val surplusReason: DiscrepancyReason? = null,
    // шапка приёмки; её boxesTotal используется, пока список коробок не загружен или пуст
    val receiptTitle: ReceiptTitle? = null,
    // счётчик «сегодня положено»
    val today: Int = 0,
    // состояние плюсового скана
    val over: OverScan? = null,
    // модалка вопроса
    val question: Question? = null,
    // блок «СТОП»
    val stop: Boolean = false,
    // история операций сессии и ключи операций, которые можно отменить
    val history: List<StockOperation> = emptyList(),
    val undoable: Set<String> = emptySet(),
    // коробки и палеты приёмки; null = список не загружен
    val boxes: List<ReceiptBoxOut>? = null,
    // загрузка списка коробок не удалась
    val boxesFailed: Boolean = false,
    // идёт загрузка списка коробок
    val boxesRefreshing: Boolean = false,
    // отметки сессии: ключ коробки → отметка
    val boxMarks: Map<String, BoxMark> = emptyMap(),
    // активная плашка, собственная коробка
    val plate: BoxPlate? = null,
    val ownBox: OwnBox? = null,
    // «Коробка не в списке»
    val notInList: Boolean = false,
    val swappedFrom: String? = null,
    val rebind: Boolean = false,
    // контекстный звук
    val beep: BoxBeep? = null,
    val boxSheet: BoxSheet? = null,
    // активная палета
    val pallet: PalletCard? = null,
    val palletNote: PalletNote? = null,
    val put: PutState = PutState(),
    // состояние потока неопознанных товаров
    val unid: UnidentifiedFlowState? = null,
) {
    /**
     * Adjust mode is on exactly while an adjust choice is held.
     */
    val adjustMode get() = adjust != null
    /**
     * Null while the list is not loaded, so the screen can tell "not loaded" from zero accepted.
     */
    val boxesAccepted: Int? get() = boxes?.count { it.acceptedAt != null }
    // размер загруженного списка, если он не пуст, иначе значение из шапки
    val boxesTotal: Int? get() = boxes?.size?.takeIf { it > 0 } ?: receiptTitle?.boxesTotal
    /**
     * Counts only this session's marks, not acceptedAt from the server, so a queued box may also
     * be counted as accepted.
     */
    val boxesQueued: Int get() = boxMarks.values.count { it == BoxMark.QUEUED }
    // разбивка общего списка на палеты и коробки
    val palletsOnly: List<ReceiptBoxOut>? get() = boxes?.filter { it.kind == "pallet" }
    /**
     * Every kind other than "pallet" lands here, unknown ones included, so palletsOnly and
     * boxesOnly together always cover the whole boxes list.
     */
    val boxesOnly: List<ReceiptBoxOut>? get() = boxes?.filter { it.kind != "pallet" }
}
