package store.denco.assembler.feature.wms

import android.content.Context
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.core.asMessage
import store.denco.assembler.data.error.OperatorError
import store.denco.assembler.data.outbox.HandlingUnitCreateOp
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.dispatch
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.store.SecureStore
import store.denco.assembler.data.store.printerIp
import store.denco.assembler.data.wms.HandlingUnitCreateRequest
import store.denco.assembler.data.wms.HandlingUnitOut
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.feature.wms.WmsContainersViewModel.CreateError
import store.denco.assembler.feature.wms.WmsContainersViewModel.Created

/**
 * "Create a container" flow, kept apart from [WmsContainersViewModel].
 *
 * This class does not own its own `StateFlow` for the "create a container" screen — it works
 * on the **shared** `MutableStateFlow<WmsContainersViewModel.UiState>` owned by the viewmodel
 * and passed to the constructor: one source of truth for `UiState`.
 *
 * - [labelPrinter] — the [ContainerLabelPrinter] used to print container labels.
 * - [memory] — [LabelPrintMemory]: preselection of the last printer/size/copies per
 *   warehouse.
 *
 * All I/O is launched on the parent [scope].
 */
class ContainerCreateFlow(
    private val scope: CoroutineScope,
    private val ui: MutableStateFlow<WmsContainersViewModel.UiState>,
    private val feedback: MutableSharedFlow<ScanOutcome>,
    private val repository: WmsRepository,
    private val secureStore: SecureStore,
    private val outbox: Outbox?,
    private val context: Context,
    private val memory: LabelPrintMemory,
    private val labelPrinter: ContainerLabelPrinter,
) {

    /**
     * UUID idempotency key for the current container: set at **the beginning** of `create`
     * and passed through outbox-dispatch. A retry after a network failure reuses it, so
     * it creates **one** container and does not double-create instances in WMS.
     */
    private var pendingCreateKey: String? = null

    /**
     * Open the creation flow: clear the owner, the error, `created` and the idempotency key,
     * preselect size/copies/last printer for the warehouse, read printers.
     */
    fun open() {
        // Reopening always starts a new creation, even after an offline failure left a key
        // pending.
        pendingCreateKey = null
        val wid = ui.value.warehouseId
        val type = ui.value.newType
        ui.update {
            it.copy(
                createOpen = true,
                newOwnerCompanyId = null,
                newOwnerLabel = null,
                createError = null,
                created = null,
                createdCode = null,
                scanError = null,
                rollAck = false,
                // Preselect what was used last time for this warehouse; fall back to the
                // current or default values if nothing has been saved yet.
                labelSize = wid?.let { id -> memory.size(id) } ?: it.labelSize,
                copies = wid?.let { id -> memory.copies(id, type) } ?: defaultCopies(type),
                lastPrinterId = wid?.let { id -> memory.printer(id) },
            )
        }
        loadPrinters()
    }

    /** Close the sheet without dropping the list. */
    fun dismiss() = ui.update { it.copy(createOpen = false, createError = null, created = null) }

    /** Switching warehouse when creating: load remembered preferences for it. */
    fun setWarehouse(id: String) {
        // An id not in the options is ignored: the state and the pending key are unchanged.
        val w = ui.value.warehouseOptions.firstOrNull { it.id == id } ?: return
        pendingCreateKey = null // New warehouse = new idempotency key
        memory.saveWarehouse(id)
        // Printers are cleared and `printerId` reset so the old warehouse's list is not shown; the
        // reload then falls back to this warehouse's remembered printer.
        ui.update {
            it.copy(
                warehouseId = id,
                warehouseCode = w.code,
                warehouseName = w.name,
                printers = null,
                printerId = null,
                lastPrinterId = memory.printer(id),
                labelSize = memory.size(id) ?: it.labelSize,
                copies = memory.copies(id, it.newType),
                rollAck = false,
                createError = null,
            )
        }
        loadPrinters()
    }

    /** Reading the printers available for the selected warehouse. */
    private fun loadPrinters() {
        // Without a warehouse the printer list is left as it is.
        val wid = ui.value.warehouseId ?: return
        scope.launch {
            // Any result other than a station list is treated as no stations; printer options are
            // still built.
            val stations = (repository.listPackStations(wid) as? WmsResult.PackStationsLoaded)?.stations
                ?: emptyList()
            // The station title is passed as an unformatted pattern.
            val options = printerOptions(
                stations,
                wid,
                secureStore.printerIp,
                memory.printer(wid),
                System.currentTimeMillis(),
                context.getString(R.string.tcp_printer_device),
                context.getString(R.string.tcp_station_numbered),
            )
            // Do not drop the already selected choice if it is in the reloaded list.
            ui.update { st ->
                // A list loaded for a warehouse that is no longer selected is not applied.
                if (st.warehouseId != wid) return@update st
                st.copy(
                    printers = options,
                    printerId = options.firstOrNull { it.id == st.printerId }?.id
                        ?: defaultPrinter(options, st.lastPrinterId)?.id,
                )
            }
        }
    }

    /** Switching type: copies are preselected (per-warehouse memory or the type's default). */
    fun setType(type: String) {
        pendingCreateKey = null // New type = new idempotency key
        val wid = ui.value.warehouseId
        ui.update {
            it.copy(
                newType = type,
                copies = wid?.let { id -> memory.copies(id, type) } ?: defaultCopies(type),
                createError = null,
            )
        }
    }

    /** The owner is selected (or cleared to "leave it up to the server"); the error is reset. */
    fun setOwner(companyId: Int?) {
        pendingCreateKey = null // New owner = new idempotency key
        // A company missing from the loaded clients gets a fallback label built from its id; a
        // null id leaves the label null.
        val label = companyId?.let { id ->
            ui.value.clients.firstOrNull { c -> c.companyId == id }?.name
                ?: context.getString(R.string.wms_container_owner_fallback, id)
        }
        ui.update {
            it.copy(
                newOwnerCompanyId = companyId,
                newOwnerLabel = label,
                createError = null,
            )
        }
    }

    /** The user has chosen a printer; we remember it for next time. */
    fun selectPrinter(id: String) {
        // Changing the printer or size clears the roll acknowledgement, so the warning must be
        // acknowledged again.
        ui.update { it.copy(printerId = id, rollAck = false) }
        ui.value.warehouseId?.let { memory.savePrinter(it, id) }
    }

    /** Sticker size; we remember it for the warehouse. */
    fun setSize(size: String) {
        ui.update { it.copy(labelSize = size, rollAck = false) }
        ui.value.warehouseId?.let { memory.saveSize(it, size) }
    }

    /** Number of copies; we remember it by type within the warehouse. */
    fun setCopies(n: Int) {
        // Type is taken from the same snapshot as the warehouse, so the copies are saved under the
        // type they were chosen for.
        val s = ui.value
        ui.update { it.copy(copies = n) }
        s.warehouseId?.let { memory.saveCopies(it, s.newType, n) }
    }

    /** Acknowledge the warning about the roll. */
    fun ackRoll() = ui.update { it.copy(rollAck = true) }

    /**
     * Creating a handling unit and, optionally, printing its label. Creation goes through
     * the outbox with an idempotency key; on failure the container is reported as not
     * created and nothing is added to the list.
     *
     * One UUID key is generated per creation attempt and passed through [dispatch]; a retry
     * after a network or server failure reuses [pendingCreateKey].
     */
    fun create(print: Boolean) {
        // Snapshot taken before the launch: the request and the `created` owner label use these
        // values even if the user changes type or owner while the request runs.
        val s = ui.value
        val wid = s.warehouseId ?: return
        // A second call while a request is in flight returns here, so one key is never dispatched
        // twice at the same time.
        if (s.creating) return
        ui.update { it.copy(creating = true, createError = null, scanError = null) }
        // Reuse the same UUID on retry; generate a new one only when none is pending.
        val key = pendingCreateKey ?: UUID.randomUUID().toString().also { pendingCreateKey = it }
        scope.launch {
            try {
                val createReq = HandlingUnitCreateRequest(
                    warehouseId = wid,
                    huType = s.newType,
                    // We send only the company id of the selected client.
                    ownerCompanyId = s.newOwnerCompanyId,
                )
                when (
                    val result = outbox.dispatch(
                        op = HandlingUnitCreateOp(createReq),
                        label = context.getString(
                            R.string.wms_container_outbox_new,
                            typeLabel(context, s.newType),
                        ),
                        idempotencyKey = key,
                    ) { k -> repository.createHandlingUnit(createReq, k) }
                ) {
                    is WmsResult.HandlingUnitLoaded -> {
                        // Success: drop the pending key - the next container will use a fresh UUID.
                        pendingCreateKey = null
                        val unit = result.unit
                        // The unit is added to the top of the list and highlighted before
                        // printing, so it is listed even when the print fails.
                        ui.update { it.copy(units = listOf(unit) + it.units, createdCode = unit.code) }
                        // Printing runs inside the same coroutine, so `creating` stays true and
                        // `created` stays unset until the print outcome is known.
                        val outcome = if (print) printCreated(unit) else null
                        ui.update {
                            it.copy(
                                created = Created(
                                    unit = unit,
                                    ownerLabel = s.newOwnerLabel,
                                    at = System.currentTimeMillis(),
                                    print = outcome,
                                ),
                            )
                        }
                    }
                    is WmsResult.Offline, is WmsResult.ServerError -> {
                        // `tryEmit` does not suspend; the signal is lost if the flow cannot take
                        // it immediately.
                        feedback.tryEmit(ScanOutcome.ERROR)
                        // DO NOT drop pendingCreateKey: the next attempt uses the same key
                        // and does not double-create.
                        ui.update { it.copy(createError = CreateError(true, context.getString(R.string.tcp_net_detail))) }
                    }
                    else -> {
                        // Content error: the container is not created — a new attempt from the
                        // form gets a new UUID (the user may have changed the settings).
                        pendingCreateKey = null
                        feedback.tryEmit(ScanOutcome.ERROR)
                        ui.update {
                            it.copy(
                                createError = CreateError(
                                    offline = false,
                                    detail = result.asMessage(context,
                                        OperatorError(
                                            what = context.getString(R.string.wms_container_create_what),
                                            next = context.getString(R.string.wms_container_create_next),
                                        ),),
                                ),
                            )
                        }
                    }
                }
            } finally {
                // Runs on success, failure, exception or cancellation; without it `creating` would
                // stay true and every later `create` would return early.
                ui.update { it.copy(creating = false) }
            }
        }
    }

    /** Printing the label of the created unit to the selected printer. */
    private suspend fun printCreated(unit: HandlingUnitOut): PrintOutcome {
        // State is read again at print time, so a reprint uses the printer, size and copies
        // selected now, not those from when the unit was created.
        val s = ui.value
        // With no resolved printer, the label printer is never called and no error feedback is
        // emitted; the failure is only returned.
        val printer = s.printer() ?: return PrintOutcome.Failed(
            context.getString(R.string.tcp_printer_none),
            s.labelSize,
            context.getString(R.string.wms_container_printer_not_configured),
        )
        val outcome = labelPrinter.print(unit.id, printer, s.labelSize, s.copies)
        // The chosen printer is remembered only after a successful print.
        if (outcome is PrintOutcome.Sent) {
            // Saving only after `Sent` keeps a failing printer from becoming the default for the
            // warehouse.
            s.warehouseId?.let { memory.savePrinter(it, printer.id) }
            ui.update { it.copy(lastPrinterId = printer.id) }
        } else {
            feedback.tryEmit(ScanOutcome.ERROR)
        }
        return outcome
    }

    /**
     * Reprinting the label of the already created unit via [printCreated]; the new outcome
     * replaces the one shown for the created unit.
     */
    fun reprint() {
        val existing = ui.value.created ?: return
        // Prevents two prints of the same label running at once.
        if (ui.value.reprinting) return
        ui.update { it.copy(reprinting = true) }
        scope.launch {
            try {
                val outcome = printCreated(existing.unit)
                // If `created` was cleared while printing (by `again` or `dismiss`), the outcome
                // is dropped rather than bringing the sheet back.
                ui.update { it.copy(created = it.created?.copy(print = outcome)) }
            } finally {
                ui.update { it.copy(reprinting = false) }
            }
        }
    }

    /** "One more": clear the created unit and errors, keep the window open; the warehouse remains. */
    fun again() {
        pendingCreateKey = null // Next container - new idempotency key
        ui.update { it.copy(created = null, createError = null) }
    }
}
