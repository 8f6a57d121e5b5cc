package store.denco.assembler.feature.wms

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.core.asMessage
import store.denco.assembler.data.error.OperatorError
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.print.PrintRepository
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.store.SecureStore
import store.denco.assembler.data.wms.ClientOut
import store.denco.assembler.data.wms.HandlingUnitOut
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult

/**
 * Реестр складских тар (ящики/паллеты).
 *
 * Список единиц; поиск по штрихкоду/коду — локально по загруженным либо запросом
 * по коду через репозиторий.
 *
 * Создание единицы — через [ContainerCreateFlow]; печать этикетки тары — через
 * [ContainerLabelPrinter] на выбранном принтере. Результат печати хранится в [Created.print].
 */
class WmsContainersViewModel @Inject constructor(
    private val repository: WmsRepository,
    private val printRepository: PrintRepository,
    private val secureStore: SecureStore,
    @ApplicationContext private val context: Context,
    /** Офлайн-очередь исходящих команд; передаётся в создание единицы. */
    private val outbox: Outbox? = null,
) : ViewModel() {

    /**
     * Report of the last created unit. Its print field is replaced after each print or reprint.
     */
    data class Created(
        val unit: HandlingUnitOut,
        val ownerLabel: String?,
        /** Время создания. */
        val at: Long,
        /** Результат последней печати (null — ещё не печатали). */
        val print: PrintOutcome?,
    )

    /**
     * offline marks a failure that came with no connection; detail holds the text for the
     * operator.
     */
    data class CreateError(val offline: Boolean, val detail: String)

    data class UiState(
        val loading: Boolean = false,
        /** загруженные единицы (без терминальных) */
        val units: List<HandlingUnitOut> = emptyList(),
        val clients: List<ClientOut> = emptyList(),
        /** активный склад */
        val warehouseId: String? = null,
        val warehouseCode: String? = null,
        val warehouseName: String? = null,
        /** доступные склады с учётом пак-станций (для picker) */
        val warehouseOptions: List<WarehouseOption> = emptyList(),
        // создание
        val createOpen: Boolean = false,
        val newType: String = TYPE_PALLET,
        val newOwnerCompanyId: Int? = null,
        val newOwnerLabel: String? = null,
        /** null — подбираем; [] — нет принтеров; иначе список */
        val printers: List<PrinterOption>? = null,
        val printerId: String? = null,
        /** id последнего выбранного принтера, для хинта */
        val lastPrinterId: String? = null,
        /** выбранный размер этикетки */
        val labelSize: String = "58x40",
        /** копии этикетки тары (по умолчанию 2) */
        val copies: Int = 2,
        /** подтверждение рулона (см. [ackRoll]) */
        val rollAck: Boolean = false,
        val creating: Boolean = false,
        val createError: CreateError? = null,
        /** последняя созданная единица */
        val created: Created? = null,
        /** идёт перепечатка */
        val reprinting: Boolean = false,
        /** код созданной единицы */
        val createdCode: String? = null,
        /** печать по кнопке на карточке: null — не печатаем, иначе id единицы */
        val printingHuId: String? = null,
        /** код единицы, отправленной на печать (или её id, если кода нет) — для пометки «печать отправлена». */
        val printedCode: String? = null,
        /** единица, найденная по скану, — её нужно открыть */
        val openHuId: String? = null,
        /** причина, почему скан не открыл единицу */
        val scanError: String? = null,
        val error: String? = null,
        val clientsError: String? = null,
        val clientsDenied: Boolean = false,
        /** причина неполного списка клиентов (null — список полный) */
        val clientsDegraded: String? = null,
        /** ошибка выбора склада */
        val warehouseError: String? = null,
        /** склад, введённый в листе склада кодом или названием */
        val warehouseDraft: String = "",
        /**
         * Срез реестра: true — «Принимка» (ожидают размещения), false — «Полный реестр».
         */
        val awaitingPutaway: Boolean = false,
        /** загрузка уперлась в лимит — в реестре могут быть ещё единицы */
        val limitReached: Boolean = false,
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * The buffer lets tryEmit from non-suspending code deliver several signals while the collector
     * catches up.
     */
    private val _feedback = MutableSharedFlow<ScanOutcome>(extraBufferCapacity = 8)
    val feedback: SharedFlow<ScanOutcome> = _feedback.asSharedFlow()

    /** память принтера/размера/копий по складу. */
    private val memory = LabelPrintMemory(context)

    /** печать этикетки тары. */
    private val labelPrinter = ContainerLabelPrinter(repository, printRepository, context)

    /** создание единицы тары (форма → POST → отчёт). */
    private val create = ContainerCreateFlow(
        scope = viewModelScope, ui = _uiState, feedback = _feedback, repository = repository,
        secureStore = secureStore, outbox = outbox, context = context, memory = memory,
        labelPrinter = labelPrinter,
    )

    /** Переключение среза «Принимка» ↔ «Полный реестр»: сменить фильтр и перечитать. */
    fun setSlice(awaitingPutaway: Boolean) {
        _uiState.update { it.copy(awaitingPutaway = awaitingPutaway) }
        // Wait for any load in progress to finish, so the reload for the new slice is not dropped.
        viewModelScope.launch {
            _uiState.first { !it.loading }
            refresh()
        }
    }

    /**
     * Загрузить реестр. Под «Принимку» ([UiState.awaitingPutaway]) — с лимитом
     * [AWAITING_LIMIT], под «Полный реестр» — с лимитом [FULL_LIMIT].
     */
    fun refresh() {
        // The loading flag is shared with the scan lookup and retryClients, so a refresh requested
        // while either runs is dropped rather than queued.
        if (_uiState.value.loading) return
        _uiState.update { it.copy(loading = true, error = null, scanError = null) }
        // Read after the update above, so the limit and the slice filter sent below belong to the
        // same slice.
        val awaiting = _uiState.value.awaitingPutaway
        val limit = if (awaiting) AWAITING_LIMIT else FULL_LIMIT
        viewModelScope.launch {
            try {
                // The warehouse is resolved lazily on the first load. If that fails, warehouseId
                // stays null and the list is still requested with null.
                if (_uiState.value.warehouseId == null) loadWarehouse()
                val wh = _uiState.value.warehouseId
                // limitReached is measured on the server page before terminal units are filtered
                // out. For example, 200 loaded with 12 terminal shows 188 but still flags the
                // limit.
                when (val res = repository.listHandlingUnits(wh, limit, awaiting)) {
                    is WmsResult.HandlingUnitsLoaded -> _uiState.update {
                        // терминальные единицы в реестре не показываем
                        it.copy(
                            units = res.units.filterNot { u -> u.lifecycle in TERMINAL },
                            limitReached = res.units.size >= limit,
                        )
                    }
                    else -> fail(res.asMessage(context, OperatorError(
                        context.getString(R.string.wms_container_load_what),
                        context.getString(R.string.wms_container_load_next),
                    )))
                }
                // клиентов грузим, если их ещё нет или список неполный
                if (_uiState.value.clients.isEmpty() || _uiState.value.clientsDegraded != null) loadClients()
            } finally {
                // Runs on failure and cancellation too, so loading never stays stuck at true and
                // block later refreshes and scans.
                _uiState.update { it.copy(loading = false) }
            }
        }
    }

    private fun fail(message: String) {
        // tryEmit never suspends. With the buffer of 8 full, the signal is dropped instead of
        // blocking the caller.
        _feedback.tryEmit(ScanOutcome.ERROR)
        _uiState.update { it.copy(error = message) }
    }

    private suspend fun loadWarehouse() {
        when (val r = repository.listWarehouses()) {
            is WmsResult.WarehousesLoaded -> {
                // пак-станции — по возможности: при сбое берём пустой список
                val ps = (repository.listPackStations(null) as? WmsResult.PackStationsLoaded)?.stations
                    ?: emptyList()
                val options = warehouseOptions(r.warehouses, ps)
                val chosenId = defaultWarehouse(options, memory.warehouse(), ps, System.currentTimeMillis())
                // chosen may be null if chosenId is not among the options; code and name then stay
                // null.
                val chosen = options.firstOrNull { it.id == chosenId }
                _uiState.update {
                    it.copy(
                        warehouseId = chosenId,
                        warehouseCode = chosen?.code,
                        warehouseName = chosen?.name,
                        warehouseOptions = options,
                        warehouseError = if (options.isEmpty())
                            context.getString(R.string.wms_container_not_bound) else null,
                    )
                }
            }
            else -> _uiState.update {
                it.copy(warehouseError = r.asMessage(context, OperatorError(
                    context.getString(R.string.wms_container_warehouse_what),
                    context.getString(R.string.wms_container_warehouse_next),
                )))
            }
        }
    }

    private suspend fun loadClients() {
        when (val r = repository.listClients()) {
            is WmsResult.ClientsLoaded -> _uiState.update {
                // Success clears the denied and error marks. A non-null degradedReason makes the
                // next refresh reload the clients.
                it.copy(clients = r.clients, clientsError = null, clientsDenied = false,
                    clientsDegraded = r.degradedReason)
            }
            is WmsResult.Denied -> _uiState.update {
                // Denied keeps the previously loaded clients; only the flags change.
                it.copy(clientsError = context.getString(R.string.wms_container_clients_denied),
                    clientsDenied = true)
            }
            else -> _uiState.update {
                it.copy(clientsError = r.asMessage(context, OperatorError(
                    context.getString(R.string.wms_container_clients_what),
                    context.getString(R.string.wms_container_clients_next),
                )))
            }
        }
    }

    fun retryClients() {
        if (_uiState.value.loading) return
        // This uses the same loading flag as refresh, so the two never run at once.
        _uiState.update { it.copy(loading = true, clientsError = null, clientsDenied = false) }
        viewModelScope.launch {
            try { loadClients() } finally { _uiState.update { it.copy(loading = false) } }
        }
    }

    /**
     * Скан штрихкода/QR контейнера на списке: единица есть среди загруженных —
     * открываем сразу, без запроса; нет — ищем по коду через репозиторий.
     * Единицы в терминальном состоянии не открываем.
     */
    fun onScanContainer(raw: String) {
        // Trimmed before the blank check, so a scan of only whitespace is ignored.
        val code = raw.trim()
        if (code.isBlank()) return
        if (_uiState.value.loading) return
        // сначала ищем среди загруженных
        val local = _uiState.value.units.firstOrNull {
            // The match is case-insensitive on either barcode or code. The local list already
            // excludes terminal units, so no lifecycle check is needed here.
            it.barcode.equals(code, true) || it.code.equals(code, true)
        }
        if (local != null) {
            _uiState.update { it.copy(openHuId = local.id, scanError = null) }
            return
        }
        // The loading flag is raised only for the remote lookup; a local hit opens the unit
        // without it.
        _uiState.update { it.copy(loading = true, scanError = null) }
        viewModelScope.launch {
            try {
                when (val r = repository.handlingUnitByCode(code)) {
                    is WmsResult.HandlingUnitLoaded -> {
                        val u = r.unit
                        // терминальную единицу не открываем
                        if (u.lifecycle.uppercase() in TERMINAL) {
                            scanFail(context.getString(R.string.wms_container_scan_terminal,
                                code, lifecycleLabel(context, u.lifecycle)))
                        } else {
                            _uiState.update { it.copy(openHuId = u.id, scanError = null) }
                        }
                    }
                    is WmsResult.NotFound -> scanFail(
                        context.getString(R.string.wms_container_scan_not_found, code))
                    else -> scanFail(r.asMessage(context, OperatorError(
                        context.getString(R.string.wms_container_scan_check_what, code),
                        context.getString(R.string.wms_stock_hint_rescan_box),
                    )))
                }
            } finally {
                _uiState.update { it.copy(loading = false) }
            }
        }
    }

    private fun scanFail(message: String) {
        _feedback.tryEmit(ScanOutcome.ERROR)
        _uiState.update { it.copy(scanError = message) }
    }

    /** Команда открытия единицы доставлена (навигация состоялась). */
    fun consumeOpen() = _uiState.update { it.copy(openHuId = null) }

    // ── создание единицы тары ─────────────────────────────────────────────────

    fun openCreate() = create.open()
    fun dismissCreate() = create.dismiss()
    fun setNewType(type: String) = create.setType(type)
    fun setNewOwner(companyId: Int?) = create.setOwner(companyId)
    fun selectPrinter(id: String) = create.selectPrinter(id)

    /** Смена склада из picker-а. */
    fun setWarehouse(id: String) {
        // Picking the current warehouse again is a no-op, which avoids a needless reload.
        if (id == _uiState.value.warehouseId) return
        create.setWarehouse(id)
        refresh()
    }

    /** Текст склада в листе ввода. */
    fun setWarehouseDraft(text: String) = _uiState.update { it.copy(warehouseDraft = text) }

    /** Склад из листа ввода: вариант с таким кодом или названием; иначе — ошибка выбора склада. */
    fun applyWarehouse() {
        val draft = _uiState.value.warehouseDraft.trim()
        val option = _uiState.value.warehouseOptions.firstOrNull {
            it.code.equals(draft, ignoreCase = true) || it.name.equals(draft, ignoreCase = true)
        }
        if (option == null) {
            _uiState.update { it.copy(warehouseError = context.getString(R.string.wms_container_warehouse_what)) }
            return
        }
        _uiState.update { it.copy(warehouseDraft = "", warehouseError = null) }
        setWarehouse(option.id)
    }

    fun setLabelSize(size: String) = create.setSize(size)

    fun setCopies(n: Int) = create.setCopies(n)

    fun ackRoll() = create.ackRoll()

    fun createUnit(print: Boolean = true) = create.create(print)

    fun reprintCreated() = create.reprint()

    fun createAnother() = create.again()

    /**
     * Напечатать этикетку существующей единицы (действие на карточке). Принтер —
     * запомненный для склада, иначе принтер устройства из настроек.
     * Размер — запомненный (по умолчанию `58x40`); копии — по типу тары.
     */
    fun printLabel(huId: String) {
        val st = _uiState.value
        // Only one card print runs at a time; further taps are ignored until the finally block
        // clears printingHuId.
        if (st.printingHuId != null) return
        val wh = st.warehouseId
        val printerId = wh?.let(memory::printer)
        // "device" marks the device printer. Any other remembered id is used as a printer id.
        val store = printerId?.takeIf { it != "device" }
        // принтер устройства — адрес из настроек; без него печатать некуда
        val deviceIp = secureStore.getPrinterIp()
        val printer: PrinterOption = when {
            // If the remembered printer is not in the current list, an option is built from its id
            // with a generic title.
            store != null -> st.printers?.firstOrNull { it.id == store }
                ?: PrinterOption(store, context.getString(R.string.tcp_printer_sheet_title), true, null)
            !deviceIp.isNullOrBlank() -> PrinterOption("device",
                context.getString(R.string.tcp_printer_device), true, null, deviceIp)
            else -> { fail(context.getString(R.string.wms_container_printer_not_configured)); return }
        }
        // A unit that is not in the loaded list is treated as TYPE_BOX for choosing copies.
        val type = st.units.firstOrNull { it.id == huId }?.huType ?: TYPE_BOX
        val size = wh?.let(memory::size) ?: "58x40"
        // Copies are remembered per warehouse and tare type. Without a warehouse they fall back to
        // defaultCopies.
        val copies = wh?.let { memory.copies(it, type) } ?: defaultCopies(type)
        // printedCode is reset so the previous "print sent" mark disappears while this job runs.
        _uiState.update { it.copy(printingHuId = huId, printedCode = null, error = null) }
        viewModelScope.launch {
            try {
                when (val o = labelPrinter.print(huId, printer, size, copies)) {
                    is PrintOutcome.Sent -> {
                        _feedback.tryEmit(ScanOutcome.APPLIED)
                        // The code is looked up in the list as it is after printing. If the unit
                        // is not there, the id is shown instead.
                        val code = _uiState.value.units.firstOrNull { it.id == huId }?.code
                        _uiState.update {
                            it.copy(
                                printedCode = code ?: huId,
                                error = null,
                            )
                        }
                    }
                    is PrintOutcome.Failed -> fail(o.message)
                }
            } finally {
                // Cleared even on failure or cancellation, so card printing is not left locked.
                _uiState.update { it.copy(printingHuId = null) }
            }
        }
    }

    companion object {
        /** тип тары «паллета» (по умолчанию) */
        const val TYPE_PALLET = "PALLET"
        /** тип тары «коробка» */
        const val TYPE_BOX = "BOX"
        /** лимит загрузки «Полного реестра» */
        private const val FULL_LIMIT = 200
        /** лимит загрузки «Принимки» */
        const val AWAITING_LIMIT = 50
        /** терминальные состояния: такие единицы в реестре не показываем и по скану не открываем */
        private val TERMINAL = setOf("CONSUMED", "SHIPPED", "CANCELLED", "REJECTED")
    }
}
