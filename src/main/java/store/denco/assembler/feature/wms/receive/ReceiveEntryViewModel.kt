package store.denco.assembler.feature.wms.receive

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.scan.ScanClass
import store.denco.assembler.data.scan.boxKey
import store.denco.assembler.data.scan.classifyScan
import store.denco.assembler.data.wms.ClientOut
import store.denco.assembler.data.wms.ReceiptBoxOut
import store.denco.assembler.data.wms.ReceiptBriefOut
import store.denco.assembler.data.wms.ReceiptDetailOut
import store.denco.assembler.data.wms.ReceiptLookupOut
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.myReceivingOperations
import store.denco.assembler.data.wms.receiptBoxes

/**
 * Первый экран операции приёмки: {Экран 1} выбор приёмки и {Экран 2}
 * намерение. По выбранной приёмке грузим деталь, короба и число своих
 * операций.
 *
 * Навигацию здесь не делаем: намерение выставляет [Go], после перехода
 * экран зовёт [consumeGo].
 */
class ReceiveEntryViewModel @Inject constructor(
    private val repository: WmsRepository,
    @ApplicationContext private val context: Context,
    private val session: ReceiveSession,
) : ViewModel() {

    data class UiState(
        val screen: Screen = Screen.SelectReceipt,
        // Экран 1.
        val loading: Boolean = false,
        val receipts: List<ReceiptBriefOut> = emptyList(),
        // Экран 2.
        val selectedReceipt: ReceiptBriefOut? = null,
        val detail: ReceiptDetailOut? = null,
        val detailError: String? = null,
        /** null = ещё не загружено; [] = коробов по этой приёмке нет. */
        val clientBoxes: List<ReceiptBoxOut>? = null,
        /** Предупреждение на скан на экране намерения. */
        val intentWarn: IntentWarn? = null,
        /** Подсказка «Продолжить приёмку в …»; null = свежий заход. */
        val continueIn: ContinueRef? = null,
        /** Сигнал перехода; сбрасывается через [consumeGo]. */
        val go: Go? = null,
        // Сколько неотменённых приёмочных операций этого приёмщика
        // проведено по выбранной приёмке.
        val myActionsCount: Int = 0,
        // Отклик на скан на экране выбора приёмки. None = ничего не показываем.
        val scanFeedback: ScanFeedback = ScanFeedback.None,
        // Ошибка загрузки списка приёмок.
        val error: String? = null,
        // Справочник клиентов; recent — недавние клиенты сессии.
        val clients: List<ClientOut> = emptyList(),
        val clientsLoading: Boolean = false,
        val clientsError: String? = null,
        val recent: List<ClientOut> = emptyList(),
        // Сигнал начать корректировку по клиенту; сбрасывается через [consumeStart].
        val startAdjust: StartAdjust? = null,
        // Счётчик запросов фокуса в поле поиска: каждый рост = новый запрос.
        val focusSearch: Int = 0,
    )

    data class StartAdjust(val clientId: Int, val barcode: String?)

    sealed interface ScanFeedback {
        data object None : ScanFeedback
        /** Идёт поиск по скану. */
        data object Searching : ScanFeedback
        /** Скан нашёл несколько приёмок — выбор из списка. */
        data class MultipleFound(val count: Int, val receipts: List<ReceiptBriefOut>) : ScanFeedback
        /** У клиента уже есть открытые приёмки. */
        data class ClientHasReceipts(val client: ClientOut, val receipts: List<ReceiptBriefOut>) : ScanFeedback
        /** Спросить причину корректировки по клиенту. */
        data class AskReason(val client: ClientOut, val barcode: String?) : ScanFeedback
        /** Предложить корректировку по клиентам-владельцам отсканированного товара. */
        data class OfferAdjust(val clients: List<ClientOut>, val barcode: String) : ScanFeedback
        /** Отказ с сообщением. */
        data class Reject(val message: String) : ScanFeedback
    }

    enum class Screen { SelectReceipt, SelectIntent }
    data class Go(val mode: ReceiveMode, val scan: String?)
    /**
     * Предупреждение экрана намерения. [text] — строковый ресурс, [code] —
     * код для подстановки в текст.
     */
    data class IntentWarn(val text: Int, val code: String? = null)

    internal val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    private var searchJob: Job? = null

    /**
     * Both lists start loading at once, independently.
     */
    init {
        loadOpenReceipts()
        loadClients()
    }

    /** (Пере)загрузить список открытых приёмок. */
    fun loadOpenReceipts() {
        // Calls while a load is in flight are ignored rather than queued.
        if (_uiState.value.loading) return
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            when (val r = repository.listOpenReceipts()) {
                is WmsResult.ReceiptsLoaded -> {
                    // Each loaded item is rebuilt field by field. The argument order must match
                    // the ReceiptBriefOut constructor.
                    val receipts = r.receipts.map {
                        ReceiptBriefOut(
                            it.id,
                            it.receiptNumber,
                            it.status,
                            it.warehouseId,
                            it.ownerName,
                            it.createdAt,
                            it.expectedDate,
                            it.expectedQty,
                            it.receivedQty,
                            it.boxesTotal,
                            it.ownerCompanyId,
                        )
                    }
                    _uiState.update { it.copy(loading = false, receipts = receipts, error = null) }
                }
                is WmsResult.Offline ->
                    _uiState.update {
                        it.copy(loading = false, error = context.getString(R.string.stk_receipts_offline))
                    }
                else ->
                    _uiState.update {
                        it.copy(loading = false, error = context.getString(R.string.rcv_entry_load_failed))
                    }
            }
        }
    }

    /** Загрузить справочник клиентов. */
    fun loadClients() {
        // Same guard as for receipts: a repeat call during loading is dropped.
        if (_uiState.value.clientsLoading) return
        _uiState.update { it.copy(clientsLoading = true, clientsError = null) }
        viewModelScope.launch {
            when (val r = repository.listClients()) {
                is WmsResult.ClientsLoaded ->
                    _uiState.update {
                        it.copy(
                            clientsLoading = false,
                            clients = r.clients,
                            recent = recentOf(r.clients),
                        )
                    }
                is WmsResult.Denied ->
                    _uiState.update {
                        it.copy(clientsLoading = false, clientsError = context.getString(R.string.stk_clients_denied))
                    }
                else ->
                    _uiState.update {
                        it.copy(clientsLoading = false, clientsError = context.getString(R.string.stk_clients_failed))
                    }
            }
        }
    }

    /** Недавние клиенты сессии, найденные в справочнике, в порядке сессии. */
    private fun recentOf(clients: List<ClientOut>): List<ClientOut> =
        session.recent().mapNotNull { id -> clients.firstOrNull { it.companyId == id } }

    // ── Экран 1: приёмка ─────────────────────────────────────────────────

    /** Скан на экране выбора приёмки: поиск приёмки по коду. */
    fun handleScan(raw: String) {
        if (raw.isBlank()) return
        val cls = classifyScan(raw)
        // Кривой ШК коробки поставщика на бэк не шлём.
        if (cls == ScanClass.INVALID_SUPPLIER_BOX) {
            reject(context.getString(R.string.entry_box_bad_digit))
            return
        }
        // Cancelling the previous search keeps a slower earlier answer from overwriting the
        // feedback for a newer scan.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // Индикатор поиска, если ответ задерживается.
            val pending = launch {
                delay(450)
                _uiState.update { it.copy(scanFeedback = ScanFeedback.Searching) }
            }
            val r = repository.lookupReceiptByCode(raw)
            pending.cancel()
            when (r) {
                is WmsResult.ReceiptLookupLoaded -> onLookupResult(r.lookup, raw)
                is WmsResult.NotFound -> ownerUnknown()
                is WmsResult.Offline ->
                    reject(
                        context.getString(R.string.stk_lookup_offline),
                    )
                else ->
                    reject(
                        context.getString(R.string.rcv_entry_lookup_failed),
                    )
            }
        }
    }

    private suspend fun onLookupResult(lookup: ReceiptLookupOut, raw: String) {
        // The receipt count is checked before the kind. One match goes straight to Screen 2 and
        // several show a list. The kind only matters when nothing matched.
        if (lookup.receipts.size == 1) {
            selectReceipt(lookup.receipts.first())
        } else if (lookup.receipts.size > 1) {
            _uiState.update {
                it.copy(
                    scanFeedback = ScanFeedback.MultipleFound(lookup.receipts.size, lookup.receipts),
                )
            }
        } else if (lookup.kind == "sku" && lookup.skuId != null) {
            offerByOwner(lookup.skuId, raw)
        } else if (lookup.kind == "supplier_box") {
            reject(context.getString(R.string.entry_box_no_receipt))
        } else if (lookup.kind == "handling_unit") {
            reject(context.getString(R.string.stk_container_no_receipt))
        } else if (lookup.kind == "location") {
            reject(context.getString(R.string.entry_place))
        } else {
            ownerUnknown()
        }
    }

    /** Владельцы товара среди клиентов → предложить корректировку, иначе отказ. */
    private suspend fun offerByOwner(skuId: String, raw: String) {
        val r = repository.skuOwnerNames(skuId)
        if (r is WmsResult.OwnersLoaded) {
            // Owner names are compared case-insensitively. Client names are trimmed but owner
            // names are not. For example, a client " ALFA " matches the owner "alfa", but the
            // owner "alfa " does not match.
            val have = r.names.map { it.lowercase() }.toSet()
            val mine = _uiState.value.clients.filter { have.contains(it.name.trim().lowercase()) }
            if (mine.isNotEmpty()) {
                _uiState.update { it.copy(scanFeedback = ScanFeedback.OfferAdjust(mine, raw)) }
            } else ownerUnknown()
        } else if (r is WmsResult.Offline) {
            reject(context.getString(R.string.stk_lookup_offline))
        } else {
            ownerUnknown()
        }
    }

    /** «Владелец не определён»: отказ и возврат фокуса в поиск. */
    private fun ownerUnknown() {
        // Unlike reject, this also bumps focusSearch to request focus again.
        val text = context.getString(R.string.stk_owner_unknown)
        _uiState.update {
            it.copy(scanFeedback = ScanFeedback.Reject(text), focusSearch = it.focusSearch + 1)
        }
    }

    private fun reject(msg: String) {
        _uiState.update { it.copy(scanFeedback = ScanFeedback.Reject(msg)) }
    }

    /** Тап по клиенту: есть его приёмки — показать их, иначе корректировка. */
    fun tapClient(client: ClientOut) {
        // Matches only against the already loaded list. If it is empty or failed, the tap goes
        // straight to adjustment.
        val existing = _uiState.value.receipts.filter { it.ownerCompanyId == client.companyId }
        if (existing.isNotEmpty()) {
            _uiState.update { it.copy(scanFeedback = ScanFeedback.ClientHasReceipts(client, existing)) }
            return
        }
        chooseAdjust(client, barcode = null)
    }

    /**
     * Причина корректировки спрашивается раз на клиента за сессию, дальше
     * корректировка начинается сразу.
     */
    fun chooseAdjust(client: ClientOut, barcode: String?) {
        // Any stored choice means the reason was already given for this client.
        val known = session.clientAdjust[client.companyId]
        if (known != null) start(client, barcode) else {
            _uiState.update { it.copy(scanFeedback = ScanFeedback.AskReason(client, barcode)) }
        }
    }

    fun pickReason(client: ClientOut, choice: AdjustChoice, barcode: String?) {
        // An invalid choice is ignored and the reason prompt stays open.
        if (!choice.valid) return
        session.clientAdjust[client.companyId] = choice
        start(client, barcode)
    }

    private fun start(client: ClientOut, barcode: String?) {
        // The client is stored first so the recomputed recent list includes it. Recent is built
        // from the loaded directory, so clients not in it are left out.
        session.rememberClient(ClientRef(client.companyId, client.name))
        _uiState.update {
            it.copy(
                scanFeedback = ScanFeedback.None,
                startAdjust = StartAdjust(client.companyId, barcode),
                recent = recentOf(it.clients),
            )
        }
    }

    fun consumeStart() = _uiState.update { it.copy(startAdjust = null) }

    /** Тап по приёмке или её единственный скан — на Экран 2. */
    fun selectReceipt(receipt: ReceiptBriefOut) {
        // The title is cached by receipt id for later screens.
        session.titles[receipt.id] = receiptTitle(context, receipt)
        // Владелец — из самой приёмки или из загруженного списка.
        val owner = receipt.ownerCompanyId
            ?: _uiState.value.receipts.firstOrNull { it.id == receipt.id }?.ownerCompanyId
        if (owner != null) {
            session.owners[receipt.id] = ClientRef(owner, receipt.ownerName ?: "")
        }
        // The previous receipt's detail, boxes and warning are cleared, so its data never shows
        // under the new one.
        _uiState.update {
            it.copy(
                screen = Screen.SelectIntent,
                selectedReceipt = receipt,
                detail = null,
                detailError = null,
                clientBoxes = null,
                intentWarn = null,
                continueIn = session.continueIn[receipt.id],
                scanFeedback = ScanFeedback.None,
                myActionsCount = 0,
            )
        }
        // The count loads alongside the detail. It starts at 0, so the previous receipt's count
        // never shows under this one, and only this receipt's answer sets it.
        loadMyActionsCount(receipt.id)
        loadDetail()
    }

    fun loadDetail() {
        // No-op when no receipt is selected.
        val id = _uiState.value.selectedReceipt?.id ?: return
        // continueIn is re-read from the session on every (re)load, so a retry picks up a newer
        // hint.
        _uiState.update { it.copy(continueIn = session.continueIn[id], detailError = null) }
        viewModelScope.launch {
            when (val r = repository.receiptDetail(id)) {
                is WmsResult.ReceiptDetail ->
                    _uiState.update { st ->
                        // Юзер мог уйти на другую приёмку, пока ехал ответ.
                        if (st.selectedReceipt?.id != id) st
                        else st.copy(detail = r.receipt, detailError = null)
                    }
                else -> {
                    val msg = if (r is WmsResult.Offline)
                        context.getString(R.string.rcv_entry_no_network)
                    else
                        context.getString(R.string.rcv_entry_server_failed)
                    _uiState.update { st ->
                        if (st.selectedReceipt?.id != id) st else st.copy(detailError = msg)
                    }
                }
            }
        }
        // Boxes load in parallel with the detail. On failure clientBoxes stays null and no error
        // is shown.
        viewModelScope.launch {
            val r = repository.receiptBoxes(id)
            if (r is WmsResult.ReceiptBoxesLoaded) {
                _uiState.update { st ->
                    if (st.selectedReceipt?.id != id) st else st.copy(clientBoxes = r.boxes)
                }
            }
        }
    }

    // ── Экран 2: намерение ───────────────────────────────────────────────

    /**
     * Скан на экране намерения: короб этой приёмки → режим BOX, прочее →
     * режим PUT; короб, не найденный в приёмке, — предупреждение.
     */
    fun handleIntentScan(raw: String) {
        // Trimmed before every check. The trimmed code, not raw, is passed on in Go.
        val code = raw.trim()
        if (code.isEmpty()) return
        val state = _uiState.value
        val key = boxKey(code)
        val cls = classifyScan(code)
        val warn = when (cls) {
            // A blank class returns without clearing an earlier warning.
            ScanClass.EMPTY -> return
            ScanClass.INVALID_SUPPLIER_BOX -> {
                IntentWarn(R.string.entry_box_bad_digit)
            }
            ScanClass.LOCATION -> {
                IntentWarn(R.string.rcv_entry_shelf_first)
            }
            else -> null
        }
        if (warn != null) {
            _uiState.update { it.copy(intentWarn = warn) }
            return
        }
        // Boxes not loaded yet or failed to load count as no boxes.
        val boxes = state.clientBoxes ?: emptyList()
        // Both sides go through boxKey, so the scan and the box code are compared in the same
        // form.
        if (boxes.any { boxKey(it.boxCode) == key }) {
            _uiState.update { it.copy(intentWarn = null, go = Go(ReceiveMode.BOX, code)) }
            return
        }
        // Короткий цифровой скан при известных коробах приёмки считаем коробом.
        val looksLikeContainer =
            classifyScan(code) == ScanClass.SUPPLIER_BOX ||
                (boxes.isNotEmpty() && code.length <= 6 && code.all { it.isDigit() })
        if (!looksLikeContainer) {
            // Every scan that is neither a box of this receipt nor container-like, including
            // unknown codes, goes to PUT with the trimmed code.
            _uiState.update { it.copy(intentWarn = null, go = Go(ReceiveMode.PUT, code)) }
            return
        }
        _uiState.update {
            it.copy(
                intentWarn = IntentWarn(
                    R.string.rcv_entry_not_this_receipt,
                    code = if (code.length <= 6) code else codeTail(key),
                ),
            )
        }
    }

    /**
     * Must be called after navigating, otherwise the same Go stays set.
     */
    fun consumeGo() = _uiState.update { it.copy(go = null) }

    /** Число моих неотменённых приёмочных операций по приёмке. */
    private fun loadMyActionsCount(receiptId: String) {
        viewModelScope.launch {
            val r = repository.myReceivingOperations(receiptId)
            if (r is WmsResult.OperationsLoaded) {
                // Undone operations are not counted.
                val n = r.ops.count { !it.isUndone }
                _uiState.update { st ->
                    if (st.selectedReceipt?.id != receiptId) st else st.copy(myActionsCount = n)
                }
            }
        }
    }

    /** Назад с Экрана 2 к выбору приёмки. */
    fun deselectReceipt() {
        // Detail, boxes and warning are left as is. The next selectReceipt resets them, and
        // in-flight detail or box answers are dropped because no receipt is selected.
        _uiState.update {
            it.copy(
                screen = Screen.SelectReceipt,
                selectedReceipt = null,
                scanFeedback = ScanFeedback.None,
            )
        }
    }

    /** Сбросить отклик на скан. */
    fun clearScanFeedback() =
        _uiState.update { it.copy(scanFeedback = ScanFeedback.None) }
}
