/*
 * Models the outcome of warehouse (WMS) repository calls as one closed set of results, so callers
 * branch on the variant instead of catching exceptions. Most success variants wrap exactly one
 * payload, and a few data objects signal success with no payload. Failures are split into Error,
 * Denied, ServerError, Offline, NotFound, Conflict and MediaMismatch, which lets the UI pick a
 * message per category. Because the interface is sealed, an exhaustive `when` over it stops
 * compiling when a variant is added until that branch is handled.
 */
package store.denco.assembler.data.wms

import store.denco.assembler.data.net.dto.AssemblyFiltersDto
import store.denco.assembler.data.net.dto.MobilePickListDto
import store.denco.assembler.data.net.dto.PickClaimResponse
import store.denco.assembler.data.net.dto.PickConfirmResponse
import store.denco.assembler.data.net.dto.PickHandoffResponse
import store.denco.assembler.data.net.dto.PickProgressResponse
import store.denco.assembler.data.net.dto.PlaceContentsDto
import store.denco.assembler.data.net.dto.ScanLookupDto
import store.denco.assembler.data.net.dto.SuspectAnswerOut
import store.denco.assembler.data.net.dto.ZoneSnapshotDto

/**
 * Result of a WMS repository call: either a payload on success, or a categorised failure
 * so the UI can render the right message.
 */
sealed interface WmsResult {
    /** An inventory item was written. */
    data class WriteOk(val item: InventoryItemOut) : WmsResult

    /** An inventory adjustment was applied. */
    data class AdjustOk(val out: InventoryAdjustOut) : WmsResult

    /** Inventory was moved. */
    data object InventoryMoved : WmsResult
    /** A cell was flagged. */
    data object CellFlagged : WmsResult

    /**
     * Each success variant holds its payload as a read-only property, and the generated equals
     * compares that payload by value.
     */
    data class StockLoaded(val stock: StockView) : WmsResult
    data class SearchLoaded(val items: List<InventorySearchResult>) : WmsResult
    data class OwnersLoaded(val names: List<String>) : WmsResult
    /**
     * The total default is evaluated from the items argument at construction, so
     * CountFlagsLoaded(listOf(a, b)) gets total 2 unless a server-side total is passed explicitly.
     */
    data class CountFlagsLoaded(val items: List<CountFlagTaskOut>, val total: Int = items.size) : WmsResult
    data class ReceiptsLoaded(val receipts: List<ReceiptOut>) : WmsResult
    data class ReceiptScanned(val scan: ScanResponse) : WmsResult
    data class ReceiptDetail(val receipt: ReceiptDetailOut) : WmsResult
    data class ReceiptBoxesLoaded(val boxes: List<ReceiptBoxOut>) : WmsResult
    /**
     * As a data object there is exactly one instance, so callers test it with `is` or `==` and it
     * carries no payload.
     */
    data object BoxOk : WmsResult
    /** Handling-unit card loaded. */
    data class CardLoaded(val card: HandlingUnitCardOut) : WmsResult

    /** Lookup of a scanned code. */
    data class ScanLookupLoaded(val lookup: ScanLookupDto) : WmsResult
    /** Contents of a scanned place. */
    data class PlaceContentsLoaded(val place: PlaceContentsDto) : WmsResult

    // Pick-wave (режим комплектации).
    data class PickFiltersLoaded(val filters: AssemblyFiltersDto) : WmsResult
    /**
     * The pick-wave results each wrap one distinct response type, so a caller can tell which pick
     * step finished from the variant alone.
     */
    data class PickListLoaded(val list: MobilePickListDto) : WmsResult
    data class PickLinesClaimed(val claim: PickClaimResponse) : WmsResult
    data class PickProgressSaved(val progress: PickProgressResponse) : WmsResult
    data class PickConfirmed(val confirm: PickConfirmResponse) : WmsResult
    data class PickHandedOff(val handoff: PickHandoffResponse) : WmsResult

    /**
     * The session flag defaults to false, so only callers that pass true produce an Error with
     * session set.
     */
    data class Error(val message: String, val session: Boolean = false) : WmsResult
    /**
     * Denied carries only a message, with no session flag or conflict details.
     */
    data class Denied(val message: String) : WmsResult
    data class ServerError(val message: String) : WmsResult

    /**
     * Offline has no message, so any text shown for it has to come from the caller.
     */
    data object Offline : WmsResult

    // Batch-place.
    data class WarehousesLoaded(val warehouses: List<WarehouseOut>) : WmsResult
    /**
     * Unlike CountFlagsLoaded, total here defaults to 0 and is not derived from items, so
     * PlacementsLoaded(listOf(a, b)) reports total 0.
     */
    data class PlacementsLoaded(val items: List<PlacementItemOut>, val total: Int = 0) : WmsResult
    data class LocationResolved(val location: LocationOut) : WmsResult

    /** Receiving operations. */
    data class OperationsLoaded(val ops: List<ReceivingOperationRead>) : WmsResult

    // Receiving batches.
    data class BatchList(val data: ReceiptBatchList) : WmsResult
    data class BatchLines(val data: ReceiptBatchLines) : WmsResult
    /**
     * BoxCounted, BoxAccepted and PalletBound all wrap BoxAcceptResult, so only the variant type
     * tells which operation produced the result.
     */
    data class BoxCounted(val result: BoxAcceptResult) : WmsResult
    data class BoxAccepted(val result: BoxAcceptResult) : WmsResult
    data class BoxSnapshotLoaded(val snapshot: BoxSnapshot) : WmsResult
    // Долив в открытый короб.
    data class BoxQrResolved(val qr: BoxQrOut) : WmsResult
    data class BindCandidatesLoaded(val candidates: List<BindCandidateOut>) : WmsResult
    /**
     * BoxBound wraps BoxBindResult rather than BoxAcceptResult, so it is kept apart from the
     * accept-style box results.
     */
    data class BoxBound(val result: BoxBindResult) : WmsResult
    data class BoxCardLoaded(val box: ReceiptBoxCardOut) : WmsResult
    data class BoxCardSuppliesLoaded(val supplies: List<BoxCardSupply>) : WmsResult
    data class StornoOk(val data: ReceiptBatchStornoOut) : WmsResult
    data class PalletBound(val result: BoxAcceptResult) : WmsResult
    data class KizScanned(val scan: KizScanOut) : WmsResult
    data class KizStateLoaded(val state: KizState) : WmsResult
    /**
     * StopClaimed, KizProblemSent and BarcodeBound confirm success without returning any data.
     */
    data object StopClaimed : WmsResult
    data object KizProblemSent : WmsResult
    data object BarcodeBound : WmsResult

    /** Unidentified cargo accepted. */
    data class UnidentifiedAccepted(val out: UnidentifiedAcceptOut) : WmsResult

    /** A return was sent. */
    data class ReturnSent(val card: ReturnCardDto? = null) : WmsResult

    data object UnidentifiedPhotoSent : WmsResult
    /**
     * Both total and loose have defaults, so HandlingUnitsLoaded(units) yields total 0 and an
     * empty loose list, whatever the size of units.
     */
    data class HandlingUnitsLoaded(
        val units: List<HandlingUnitOut>,
        val total: Int = 0,
        val loose: List<ReceivingLooseOut> = emptyList(),
    ) : WmsResult
    data class HandlingUnitScanned(val scan: HandlingUnitScanResult) : WmsResult
    data class HandlingUnitEvents(val events: List<HandlingUnitEventOut>) : WmsResult
    /**
     * HandlingUnitLoaded, UnitPacked and UnitPlaced share the HandlingUnitOut payload, so the
     * wrapper type is what separates a plain load from a pack or a place.
     */
    data class HandlingUnitLoaded(val unit: HandlingUnitOut) : WmsResult

    data class BoxesIncoming(val rows: List<BoxIncomingRow>) : WmsResult
    data class BoxChanges(val changes: BoxChangesOut) : WmsResult
    data class BoxDeltaDone(val out: BoxDeltaOut) : WmsResult
    data class HuntCounted(val out: HuntCountOut) : WmsResult
    data class FoundHereDone(val out: FoundHereOut) : WmsResult
    /**
     * SuspectAnswered wraps a type from the net DTO package directly rather than a model from this
     * package.
     */
    data class SuspectAnswered(val out: SuspectAnswerOut) : WmsResult

    // Zone snapshot and stocktake.
    data class ZoneSnapshotLoaded(val snapshot: ZoneSnapshotDto) : WmsResult
    /**
     * Scanning during a stocktake returns StocktakeScanOut, while closing a cell returns the cell
     * itself as StocktakeCellDto.
     */
    data class StocktakeScanned(val out: StocktakeScanOut) : WmsResult
    data class StocktakeCellClosed(val cell: StocktakeCellDto) : WmsResult

    /** ZPL label texts ready for printing. */
    data class LabelZplReady(val labels: List<String>) : WmsResult

    /** Labels queued for printing; [jobs] is the number of queued jobs. */
    data class LabelsQueued(val jobs: Int) : WmsResult

    /** A linked scan completed. */
    data class LinkedScanDone(val scan: LinkedScanResult) : WmsResult

    /** Cells holding a SKU. */
    data class SkuCellsLoaded(val cells: List<SkuLocationDetail>) : WmsResult
    data class SkuResolved(val sku: SkuOut) : WmsResult

    /** Loaded clients, with an optional degraded reason. */
    data class ClientsLoaded(val clients: List<ClientOut>, val degradedReason: String? = null) : WmsResult
    /**
     * NotFound has no message or details, so whatever the UI shows for it comes from the caller.
     */
    data object NotFound : WmsResult

    /** The request conflicted with the current state; the optional fields describe the conflict. */
    data class Conflict(
        val message: String,
        val code: String? = null,
        val closedAt: String? = null,
        val holder: BoxHolderOut? = null,
        val takenSkuId: String? = null,
        val takenSkuCode: String? = null,
        val takenName: String? = null,
        val takenSize: String? = null,
        val outcome: String? = null,
        val closedBy: String? = null,
        val foundHere: FoundResult? = null,
    ) : WmsResult

    /** The required media did not match; [needed] names what was expected. */
    data class MediaMismatch(val needed: String?, val message: String) : WmsResult

    /**
     * The receipt lookup result is wrapped as is, with no default fields.
     */
    data class ReceiptLookupLoaded(val lookup: ReceiptLookupOut) : WmsResult

    data class PackStationsLoaded(val stations: List<PackStationOut>) : WmsResult
    data class UnitPacked(val unit: HandlingUnitOut) : WmsResult
    data class UnitPlaced(val unit: HandlingUnitOut) : WmsResult
    /**
     * TakeOutDone and UndoDone each carry their own result type instead of HandlingUnitOut.
     */
    data class TakeOutDone(val result: TakeOutResult) : WmsResult
    data class UndoDone(val result: UndoResult) : WmsResult

    // Put-away.
    data class PutawayTasksLoaded(val tasks: List<PutawayTaskOut>) : WmsResult
    /**
     * PutawayStarted and PutawayCompleted both wrap PutawayTaskOut, and only the variant tells
     * which transition happened.
     */
    data class PutawayStarted(val task: PutawayTaskOut) : WmsResult
    data class PutawayCompleted(val task: PutawayTaskOut) : WmsResult

    /** An operation was undone. */
    data class OperationUndone(val out: OperationUndoOut) : WmsResult

    /**
     * The operationId is nullable, and boxes and qty default to 0, so a zero count cannot be told
     * apart from a count that was never supplied.
     */
    data class OperationDone(
        val operationId: String?,
        val summary: String,
        val boxes: Int = 0,
        val qty: Int = 0,
    ) : WmsResult
}
