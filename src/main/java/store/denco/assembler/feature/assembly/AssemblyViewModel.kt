package store.denco.assembler.feature.assembly

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.core.AppCoroutineExceptionHandler
import store.denco.assembler.data.assembly.AssemblyRepository
import store.denco.assembler.data.assembly.AssemblyResult
import store.denco.assembler.data.assembly.CloseResult
import store.denco.assembler.data.assembly.ConfirmResult
import store.denco.assembler.data.crpt.CrptCodeParser
import store.denco.assembler.data.crpt.CrptParseResult
import store.denco.assembler.data.crpt.CrptRepository
import store.denco.assembler.data.crpt.CrptResult
import store.denco.assembler.data.marking.MpStatusPoller
import store.denco.assembler.data.marking.fetchMp
import store.denco.assembler.data.net.api.MarkingApi
import store.denco.assembler.data.orders.OrdersRepository
import store.denco.assembler.data.orders.RefuseResult
import store.denco.assembler.data.print.PrintRepository
import store.denco.assembler.data.reward.PackerSessionStats
import store.denco.assembler.data.store.SecureStore
import store.denco.assembler.data.store.printerIp
import store.denco.assembler.data.supplies.SuppliesRepository
import store.denco.assembler.util.stripSymbologyId
import store.denco.assembler.util.trimScan

/**
 * Экран сборки заказа: захват сборки, отметки позиций, КМ, печать этикетки и финиш.
 * Тексты ошибок берутся из ресурсов через инжектируемый [Context].
 */
@HiltViewModel
class AssemblyViewModel @Inject constructor(
    private val assemblyRepository: AssemblyRepository,
    private val ordersRepository: OrdersRepository,
    private val crptRepository: CrptRepository,
    private val printRepository: PrintRepository,
    val suppliesRepository: SuppliesRepository,
    private val sessionStats: PackerSessionStats,
    /** Источник IP принтера для печати этикетки. */
    private val secureStore: SecureStore,
    private val markingApi: MarkingApi,
    @ApplicationContext private val context: Context,
    appExceptionHandler: AppCoroutineExceptionHandler,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AssemblyUiState())
    val uiState: StateFlow<AssemblyUiState> = _uiState.asStateFlow()

    /** Пулинг статуса MP заказа (см. [MpStatusPoller]). */
    private val poller = MpStatusPoller(
        markingApi,
        viewModelScope,
        { _uiState.value.order?.databaseId },
        { _uiState.value.mp },
        { dto -> _uiState.update { it.copy(mp = dto) } },
    )

    /** Необработанные ошибки корутин экрана сводятся в состояние аварии через [reduceCrash]. */
    private val crashHandler = appExceptionHandler.handlerWith("assembly") { ex ->
        _uiState.update { it.reduceCrash(context) }
    }

    /**
     * Подтянуть актуальный статус MP заказа и продолжить пулинг, пока идёт проверка.
     * Если статус получить не удалось, `mp` не обновляется.
     */
    private fun refreshMp(orderId: Int) {
        viewModelScope.launch {
            val dto = markingApi.fetchMp(orderId)
            if (dto != null) _uiState.update { it.copy(mp = dto) }
            poller.pollWhileChecking(orderId)
        }
    }

    // region Claim

    /**
     * Открыть заказ на экране. По активной сборке решаем, что делать: при неудаче — только
     * показать результат; иначе грузим строки заказа и, если заказ можно захватить, захватываем его.
     */
    fun loadAssembly(orderId: Int) {
        // The poller reads the order id and `mp` from the current state, so it is stopped before
        // the state is replaced. Otherwise a poll for the previous order could write its `mp` into
        // the new screen.
        poller.cancel()
        // The whole state is replaced, not copied. Products, marks, errors and flags of the
        // previous order are dropped, and only `requestedOrderId` survives for `releaseStranded`.
        _uiState.update { AssemblyUiState(loading = true, requestedOrderId = orderId) }
        viewModelScope.launch(crashHandler) {
            val outcome = claimOutcome(assemblyRepository.getActive(), orderId)
            _uiState.update { it.reduceActiveClaim(outcome, context) }
            // On `Failed` the order lines are not loaded and no claim is attempted.
            if (outcome is ClaimOutcome.Failed) return@launch
            loadOrderProducts(orderId)
            // `loadOrderProducts` starts its own coroutine, so the claim request runs alongside
            // the order load and does not wait for it.
            if (outcome is ClaimOutcome.Claimable) claim(orderId)
        }
    }

    private fun loadOrderProducts(orderId: Int) {
        viewModelScope.launch(crashHandler) {
            val result = ordersRepository.getOrderById(orderId.toLong())
            _uiState.update { it.reduceOrderLoaded(result) }
            // Only `isMarked == true` counts; a null `isMarked` does not start `mp` refreshing.
            if (_uiState.value.products.any { it.isMarked == true }) refreshMp(orderId)
        }
    }

    private fun claim(orderId: Int) {
        // An assembly already in state means the order is held, so no second create request is
        // sent.
        if (_uiState.value.assembly != null) return
        _uiState.update { it.copy(claiming = true, claimError = null) }
        viewModelScope.launch(crashHandler) {
            val result = assemblyRepository.create(orderId)
            // Guard-ответ create(): сборка могла уже существовать — поднимаем активную и решаем по ней.
            val outcome = if (result is AssemblyResult.Guard) claimOutcome(assemblyRepository.getActive(), orderId) else null
            _uiState.update { it.reduceClaim(result, outcome, context) }
            // Only a resumed claim reloads the lines. The `Guard` path can be reached from
            // `startAssembly` or `releaseStranded`, where no load has run.
            if (outcome is ClaimOutcome.Resume) loadOrderProducts(orderId)
        }
    }

    // endregion

    // region Progress / attest / scan / qty / refuse

    /** Сохранить отметку позиции на бэкенде; при неудаче — ошибка в состоянии. */
    private fun persistAssembled(orderProductId: Int, assembled: Boolean) {
        // Without a loaded order nothing is sent, and the local mark set by the caller stays as it
        // is.
        val orderId = _uiState.value.order?.databaseId ?: return
        viewModelScope.launch(crashHandler) {
            val ok = ordersRepository.markAssembled(orderId, orderProductId, assembled)
            if (!ok) _uiState.update { it.copy(error = errPersistFailed(context)) }
        }
    }

    /**
     * Переключить отметку позиции. Уже отмечена — снимаем; маркированная с пройденным гейтом —
     * отмечаем; иначе спрашиваем бэкенд, нужен ли КМ.
     */
    fun markAssembled(orderProductId: Int) {
        val s = _uiState.value
        if (s.assembly == null) { _uiState.update { it.copy(claimError = errNotStarted(context)) }; return }
        if (orderProductId in s.assembledIds) {
            // The mark is removed locally before the request. If the request fails, only an error
            // is shown and the local set is not restored.
            _uiState.update { it.copy(assembledIds = it.assembledIds - orderProductId) }
            persistAssembled(orderProductId, false)
            return
        }
        val p = s.products.firstOrNull { it.databaseId == orderProductId }
        val isMarked = p?.isMarked == true
        if (isMarked && p != null && s.gatePassed(p)) {
            _uiState.update { it.copy(assembledIds = it.assembledIds + orderProductId) }
            persistAssembled(orderProductId, true)
            return
        }
        viewModelScope.launch {
            val needCrpt = crptRepository.needCrpt(orderProductId)
            // КМ не нужен — позицию можно сразу считать собранной.
            val bypass = needCrpt is CrptResult.NeedCrpt && !needCrpt.need
            _uiState.update { it.reduceNeedCrpt(needCrpt, orderProductId) }
            if (bypass) persistAssembled(orderProductId, true)
        }
    }

    /**
     * Скан КМ для позиции. Если в заказе есть отклонённый код — заменяем его отсканированным;
     * иначе привязываем КМ через [CrptRepository.attachCrpt].
     */
    fun onCrptScanned(orderProductId: Int, crpt: String) {
        // The code is normalized once, so validation, the request and `scannedMarks` all use the
        // same string.
        val code = crpt.trimScan().stripSymbologyId()
        val s = _uiState.value
        val rejected = s.crptScanRejection(orderProductId, code, context)
        if (rejected != null) { _uiState.update { it.copy(error = rejected) }; return }

        // A line that is not found counts as needing one code.
        val quantity = s.products.firstOrNull { it.databaseId == orderProductId }?.quantity ?: 1
        val orderId = s.order?.databaseId
        val rejectedCode = s.rejectedCode()
        // While the order has a rejected code, every scan goes to replacement, whatever
        // `orderProductId` it came with. Attaching resumes only after that.
        if (orderId != null && rejectedCode != null) {
            viewModelScope.launch {
                val result = markingApi.replaceRejected(orderId, rejectedCode, code)
                _uiState.update { it.reduceReplace(result, context) }
                poller.pollWhileChecking(orderId)
            }
            return
        }
        viewModelScope.launch {
            val result = crptRepository.attachCrpt(orderProductId, code)
            // `s` is the snapshot from before the request. `distinct` keeps a repeated code from
            // counting twice. With quantity 2 and `[A]` already scanned, scanning A gives size 1,
            // so the line is not met. Scanning B gives size 2, so it is met.
            val met = result is CrptResult.AttachSuccess &&
                ((s.scannedMarks[orderProductId].orEmpty() + code).distinct().size >= quantity)
            _uiState.update { it.reduceCrptScan(result, orderProductId, code, quantity, context) }
            // `ProductFull` also marks the line, since no more codes can be attached to it.
            if (met || result is CrptResult.ProductFull) persistAssembled(orderProductId, true)
            // `mp` is refreshed after any result except `Error`, including `ProductFull`.
            if (orderId != null && result !is CrptResult.Error) refreshMp(orderId)
        }
    }

    /** Ручной ввод собранного количества позиции; если отметки изменились — сохраняем на бэкенде. */
    fun setQtyDone(orderProductId: Int, value: Int) {
        val before = _uiState.value
        if (before.assembly == null) {
            _uiState.update { it.copy(claimError = errNotStarted(context)) }
            return
        }
        val after = before.reduceQtyDone(orderProductId, value)
        _uiState.value = after
        // A quantity change that does not move the line in or out of `assembledIds` sends nothing
        // to the backend.
        if (after.assembledIds != before.assembledIds) {
            persistAssembled(orderProductId, orderProductId in after.assembledIds)
        }
    }

    /** Скип из модалки КМ: причина → skip-crpt; успех → отметка позиции. */
    fun skipCrpt(orderProductId: Int, reasonCode: String) {
        viewModelScope.launch {
            val result = crptRepository.skipCrpt(orderProductId, reasonCode)
            _uiState.update { it.reduceSkipCrpt(result, orderProductId, context) }
            if (result is CrptResult.SkipSuccess) persistAssembled(orderProductId, true)
        }
    }

    /** Закрыть модалку скана КМ. */
    fun dismissCrptScan() {
        _uiState.update { it.copy(crptScanFor = null) }
    }

    /**
     * Скан в товарной фазе. Совпадение со строкой заказа или валидный КМ → [applyProductScan];
     * иначе код проверяется как наклейка заказа ([resolveSticker]).
     */
    fun onProductScanned(raw: String) {
        val s = raw.trimScan()
        // A blank scan is ignored before any lookup.
        if (s.isEmpty()) return

        val products = _uiState.value.products
        // Order of checks: a line barcode first, then a well-formed marking code, and only then a
        // sticker lookup over the network.
        if (products.any { it.matchesBarcode(s) }) {
            applyProductScan(s)
            return
        }
        if (CrptCodeParser.parse(s) is CrptParseResult.Success) {
            applyProductScan(s)
            return
        }
        resolveSticker(s)
    }

    /**
     * Поиск заказа по коду наклейки. Найден другой заказ — открываем его; не найден — код
     * обрабатывается как обычный скан товара.
     */
    private fun resolveSticker(code: String) {
        viewModelScope.launch(crashHandler) {
            val dto = markingApi.findOrderBySticker(code)
            if (dto == null) {
                // An unknown sticker still goes through `reduceProductScan`, so the screen shows
                // the outcome for an unmatched code.
                applyProductScan(code)
            } else {
                val order = _uiState.value.order
                // A sticker of the order already on screen changes nothing. Only a different order
                // triggers a full reload.
                if (order == null || dto.databaseId != order.databaseId) {
                    loadAssembly(dto.databaseId)
                }
            }
        }
    }

    /** Применить скан товара и сохранить вновь отмеченные позиции. */
    private fun applyProductScan(code: String) {
        val before = _uiState.value
        val after = before.reduceProductScan(code)
        _uiState.value = after
        (after.assembledIds - before.assembledIds).forEach { persistAssembled(it, true) }
    }

    /** Ручное подтверждение активной позиции. */
    fun manualConfirmActive() {
        val before = _uiState.value
        val active = before.activeProduct ?: return
        val after = before.reduceManualConfirm(active)
        _uiState.value = after
        // The line is sent only if the reducer actually put it into the set.
        if (active.databaseId in after.assembledIds) persistAssembled(active.databaseId, true)
    }

    /** Пакер подтвердил упаковку → `packed = true`. */
    fun confirmPacked() { _uiState.update { it.copy(packed = true) } }

    /** Сбросить результат последнего скана. */
    fun clearScanOutcome() { _uiState.update { it.copy(scanOutcome = null) } }

    /**
     * Отказ от позиции заказа с причиной и, при нехватке, числами «есть/нужно». Успех →
     * флаг [AssemblyUiState.refuseDone]; ошибка → текст ошибки в состоянии.
     */
    fun refuseProduct(orderProductId: Int, reasonCode: String, shortageHave: Int? = null, shortageNeed: Int? = null) {
        val orderId = _uiState.value.order?.databaseId
            ?: run { _uiState.update { it.copy(error = context.getString(R.string.assembly_error_order_not_loaded)) }; return }
        viewModelScope.launch {
            when (val r = ordersRepository.refuseProduct(orderId, orderProductId, reasonCode, shortageHave, shortageNeed)) {
                is RefuseResult.Success -> _uiState.update { it.copy(error = null, refuseDone = true) }
                is RefuseResult.Error -> _uiState.update { it.copy(error = r.message) }
            }
        }
    }

    /** Отметить все позиции, прошедшие гейт. */
    fun markAllAssembled() {
        val state = _uiState.value
        if (state.assembly == null) {
            _uiState.update { it.copy(claimError = errNotStarted(context)) }
            return
        }
        // Lines that have not passed the gate are left untouched.
        val toMark = state.gatePassedIds()
        _uiState.update { it.copy(assembledIds = it.assembledIds + toMark) }
        toMark.forEach { persistAssembled(it, true) }
    }

    // endregion

    // region Print / finish / stop

    /** Печать этикетки; итог печати с вердиктом попадает в `printOutcome`, гейт печати сбрасывается. */
    fun printLabels() {
        // The `printing` flag keeps a second print request from starting while one is running.
        if (_uiState.value.printing) return
        val orderId = _uiState.value.order?.databaseId?.toLong()
            ?: run { _uiState.update { it.copy(error = context.getString(R.string.assembly_error_order_not_loaded)) }; return }
        // The gate is reset before printing, so each new label has to be confirmed again.
        _uiState.update { it.copy(error = null, printing = true, operatorConfirmed = false) }
        viewModelScope.launch {
            val result = printRepository.getLabelWithVerdict(orderId, secureStore.printerIp)
            _uiState.update { it.copy(printing = false, printOutcome = result) }
        }
    }

    fun reprint() = printLabels()

    /** Подтверждение этикетки: гейт печати проходит только при полученном вердикте. */
    fun confirmLabelCorrect() {
        // Without a received verdict the call leaves the state unchanged.
        _uiState.update { if (it.printOutcome?.verdict?.isReceived == true) it.copy(operatorConfirmed = true) else it }
    }

    fun dismissPrintOutcome() { _uiState.update { it.copy(printOutcome = null, operatorConfirmed = false) } }

    /**
     * Финиш: confirm, затем close. Без пройденного гейта печати (и без отказа отгрузки) финиш
     * запрещён. Успешный close — счётчик сессии и награда в состоянии.
     */
    fun finishAndShip() {
        val assembly = _uiState.value.assembly ?: run {
            _uiState.update { it.copy(error = context.getString(R.string.assembly_error_not_claimed)) }; return
        }
        // A recorded ship rejection lifts the print-gate requirement.
        if (!_uiState.value.printGatePassed && _uiState.value.shipRejection == null) {
            _uiState.update { it.copy(error = context.getString(R.string.assembly_error_print_not_confirmed)) }; return
        }
        // Validation errors are shown even while a finish is running. Only the request itself is
        // not repeated.
        if (_uiState.value.finishing) return
        _uiState.update { it.copy(finishing = true, error = null) }
        viewModelScope.launch {
            // `confirm` must succeed before `close`. If it fails, `close` is never called.
            when (val confirm = assemblyRepository.confirm(assembly.id)) {
                is ConfirmResult.Error -> {
                    // Отказ отгрузки — стоп-состояние; прочие ошибки — текст ошибки, заказ остаётся на экране.
                    _uiState.update { s ->
                        if (confirm.shipFailed) s.reduceShipRejected(confirm.message, shipNow())
                        else s.copy(finishing = false, error = confirm.message)
                    }
                    return@launch
                }
                is ConfirmResult.Success -> Unit
            }
            when (val close = assemblyRepository.close(assembly.id)) {
                is CloseResult.Success -> {
                    // The order id is read before `reduceClosed` changes the state.
                    val orderDbId = _uiState.value.order?.databaseId
                    // The session counter grows only after a successful close, not after confirm.
                    val count = sessionStats.increment()
                    _uiState.update { it.reduceClosed(assembly, close.reward, count) }
                    // Закрытый заказ добавляется в поставку отдельной корутиной.
                    if (orderDbId != null) {
                        // The state already shows the closed assembly, so the finish result does
                        // not wait for the supply request.
                        viewModelScope.launch(block = finishAndShipAutoAdd(suppliesRepository, orderDbId))
                    }
                }
                is CloseResult.Error ->
                    _uiState.update { it.copy(finishing = false, error = close.message) }
            }
        }
    }

    /** Закрыть стоп-модалку отказа отгрузки. */
    fun dismissShipStop() { _uiState.update { it.copy(shipStopDismissed = true) } }

    /** Повторить захват сборки для текущего заказа. */
    fun startAssembly() { _uiState.value.order?.databaseId?.let { claim(it) } }

    /** Отменить текущую сборку. */
    fun cancelAssembly() {
        val assembly = _uiState.value.assembly ?: return
        // The `cancelling` flag keeps a second cancel request from starting.
        if (_uiState.value.cancelling) return
        _uiState.update { it.copy(error = null, cancelling = true) }
        viewModelScope.launch(crashHandler) {
            when (val r = assemblyRepository.cancelById(assembly.id)) {
                is ConfirmResult.Success -> _uiState.update { it.copy(cancelling = false, assemblyCancelled = true) }
                is ConfirmResult.Error -> _uiState.update { it.copy(cancelling = false, error = r.message) }
            }
        }
    }

    /** Возобновить зависшую сборку: открыть её заказ через [loadAssembly]. */
    fun resumeStranded() {
        val stranded = _uiState.value.strandedClaim ?: return
        // `loadAssembly` resets the state, so `requestedOrderId` becomes the stranded order.
        loadAssembly(stranded.orderId)
    }

    /**
     * Снять зависшую сборку ([AssemblyRepository.cancelById]) и при успехе захватить
     * запрошенный заказ ([claim] с `requestedOrderId`). При ошибке отмены — текст ошибки.
     */
    fun releaseStranded() {
        val stranded = _uiState.value.strandedClaim ?: return
        if (_uiState.value.releasing) return
        _uiState.update { it.copy(error = null, releasing = true) }
        viewModelScope.launch(crashHandler) {
            when (val cancelled = assemblyRepository.cancelById(stranded.id)) {
                is ConfirmResult.Success -> {
                    _uiState.update { it.copy(strandedClaim = null, releasing = false) }
                    // `requestedOrderId` is read after the update. `claim` still returns early if
                    // an assembly is already in state.
                    _uiState.value.requestedOrderId?.let { claim(it) }
                }
                is ConfirmResult.Error -> _uiState.update { it.copy(releasing = false, error = cancelled.message) }
            }
        }
    }

    /** Скрыть guard-баннер: ставит [AssemblyUiState.guardDismissed]. */
    fun dismissGuardBanner() { _uiState.update { it.copy(guardDismissed = true) } }

    /** Сбросить ошибку захвата сборки. */
    fun clearClaimError() { _uiState.update { it.copy(claimError = null) } }

    fun clearError() { _uiState.update { it.copy(error = null) } }

    /** Сброс экрана под следующий заказ. */
    fun resetForNext() { _uiState.update { AssemblyUiState() } }

    // endregion
}
