package store.denco.assembler.data.wms

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Response
import store.denco.assembler.R
import store.denco.assembler.data.net.api.WmsApi
import store.denco.assembler.data.net.api.WmsAssemblyApi
import store.denco.assembler.data.net.dto.AssemblyFiltersDto
import store.denco.assembler.data.net.dto.PickConfirmRequest
import store.denco.assembler.data.net.dto.PlaceContentsDto
import store.denco.assembler.data.net.dto.ScanLookupDto
import store.denco.assembler.data.offline.zone.ZoneLocal
import store.denco.assembler.data.offline.zone.ZoneStore
import store.denco.assembler.feature.picking.PickScope

/**
 * Typed, use-case-level facade over [WmsApi] and [WmsAssemblyApi].
 *
 * HTTP is performed as a suspend call wrapped in [WmsResult]; the repository
 * is suspend-only. Writes take an optional `idempotencyKey` that is passed
 * through to the server.
 *
 * @param zone the shared [ZoneStore]. While a zone session is open some reads
 * are answered from its local cache and network calls may be skipped;
 * `NONE` keeps the network-only behaviour.
 */
@Singleton
class WmsRepository
    @Inject
    constructor(
        internal val wmsApi: WmsApi,
        internal val wmsAssemblyApi: WmsAssemblyApi,
        @ApplicationContext internal val context: Context,
        val zone: ZoneStore = ZoneStore.NONE,
    ) {
        /** The active zone session with its tracked lines, or null when no session is open. */
        private suspend fun zoneLocal(): ZoneLocal? = zone.active()?.let { ZoneLocal(it, zone.lines.value.keys) }

        /** Barcode → sku, wrapped in [WmsResult]. */
        suspend fun resolveSkuByBarcode(barcode: String): WmsResult {
            // Blank barcodes return NotFound without a request.
            if (barcode.isBlank()) return WmsResult.NotFound
            // No emptyBody is given, so an empty success body becomes the default ServerError with
            // the retry message.
            return call(
                { wmsApi.getSkuByBarcode(barcode) },
                onOk = { WmsResult.SkuResolved(it) },
            )
        }

        /** Barcode → location, wrapped in [WmsResult] (zone cache first). */
        suspend fun resolveLocationByBarcode(barcode: String): WmsResult {
            if (barcode.isBlank()) return WmsResult.NotFound
            // The zone cache is checked before the network. A hit returns immediately; a miss with
            // the network skipped gives Offline rather than NotFound.
            zoneLocal()?.locationByBarcode(barcode)?.let { return WmsResult.LocationResolved(it) }
            // Offline is returned only after the cache missed, so a cached location still resolves
            // without a connection.
            if (zone.skipNetwork()) return WmsResult.Offline
            return call(
                { wmsApi.getLocationByBarcode(barcode) },
                onOk = { WmsResult.LocationResolved(it) },
            )
        }

        /** Exact location code → location, wrapped in [WmsResult]. */
        suspend fun locationByCode(code: String): WmsResult {
            // The trimmed value is what is sent, so " A-01 " is looked up as "A-01".
            val trimmed = code.trim()
            if (trimmed.isBlank()) return WmsResult.NotFound
            return call(
                { wmsApi.getLocationByCode(trimmed) },
                onOk = { WmsResult.LocationResolved(it) },
            )
        }

        /** Stock for a sku (optionally within a location); no stock view → not-found. */
        suspend fun loadStock(
            skuId: String,
            warehouseId: String?,
            locationId: String? = null,
        ): WmsResult =
            call(
                { wmsApi.getInventory(skuId, warehouseId, locationId) },
                onOk = { page ->
                    // No stock view for the page is reported as not found,
                    // not as an error.
                    StockView.of(page.items)
                        ?.let { WmsResult.StockLoaded(it) }
                        ?: WmsResult.NotFound
                },
            )

        /** A SKU's cells (the locations of its detail). */
        suspend fun skuCells(skuId: String): WmsResult {
            // A blank sku id returns NotFound without a request.
            if (skuId.isBlank()) return WmsResult.NotFound
            return call(
                { wmsApi.getSkuDetail(skuId) },
                onOk = { WmsResult.SkuCellsLoaded(it.locations) },
            )
        }

        /**
         * Placements at a cell and/or handling unit. At least one of
         * [locationId] / [handlingUnitId] is required; a blank [locationId]
         * is sent as none.
         */
        suspend fun placements(
            locationId: String?,
            limit: Int = 200,
            page: Int = 1,
            handlingUnitId: String? = null,
        ): WmsResult {
            // Only locationId is normalised here: null or blank becomes null. handlingUnitId is
            // passed on as given.
            val loc = locationId.takeIf { !it.isNullOrBlank() }
            // With neither a usable location nor a handling unit, no request is made.
            if (loc.isNullOrBlank() && handlingUnitId.isNullOrBlank()) return WmsResult.NotFound
            // An empty body is treated as no placements rather than as a server error.
            return call(
                { wmsApi.getPlacements(loc, limit, page, handlingUnitId) },
                emptyBody = WmsResult.PlacementsLoaded(emptyList()),
                onOk = { WmsResult.PlacementsLoaded(it.items, it.total) },
            )
        }

        /** The operator's clients. */
        suspend fun listClients(): WmsResult =
            call(
                { wmsApi.getClients() },
                emptyBody = WmsResult.ClientsLoaded(emptyList()),
                onOk = { WmsResult.ClientsLoaded(it.items, it.degradedReason) },
            )

        /** Write a receipt under an optional [idempotencyKey]. */
        suspend fun writeReceipt(
            req: InventoryReceiptRequest,
            idempotencyKey: String? = null,
        ): WmsResult =
            call(
                { wmsApi.postReceipt(idempotencyKey, req) },
                onOk = { WmsResult.WriteOk(it) },
            )

        // Reverses a receipt write; idempotencyKey is passed to the server unchanged, and null
        // sends no key value.
        suspend fun undoReceipt(
            req: InventoryUndoRequest,
            idempotencyKey: String? = null,
        ): WmsResult =
            call(
                { wmsApi.undoReceipt(idempotencyKey, req) },
                onOk = { WmsResult.WriteOk(it) },
            )

        /**
         * Inventory search, optionally narrowed to [companyId]. A blank query
         * is an empty [WmsResult.SearchLoaded] with nothing fetched.
         */
        suspend fun searchSku(
            query: String,
            companyId: Int? = null,
        ): WmsResult {
            // A blank query yields an empty result list, not NotFound, so search screens can show
            // an empty list.
            if (query.isBlank()) return WmsResult.SearchLoaded(emptyList())
            return call(
                { wmsApi.searchInventory(query, companyId) },
                emptyBody = WmsResult.SearchLoaded(emptyList()),
                onOk = { WmsResult.SearchLoaded(it.items) },
            )
        }

        /** Flag a count discrepancy for a sku at a cell; [clientOpId] identifies the flag operation. */
        suspend fun flagCell(
            locationId: String,
            skuId: String?,
            clientOpId: String,
            idempotencyKey: String? = null,
        ): WmsResult = flagCellCall(wmsApi, context, locationId, skuId, clientOpId, idempotencyKey)

        /** Open count flags. */
        suspend fun countFlags(limit: Int = 50): WmsResult =
            call(
                { wmsApi.getCountFlags(limit) },
                emptyBody = WmsResult.CountFlagsLoaded(emptyList(), 0),
                onOk = { WmsResult.CountFlagsLoaded(it.items, it.total) },
            )

        /** Bind [barcode] to [skuId]. */
        suspend fun bindBarcode(
            skuId: String,
            barcode: String,
        ): WmsResult {
            // Only the barcode is checked for blankness; skuId is sent as given.
            if (barcode.isBlank()) return WmsResult.NotFound
            return call(
                { wmsApi.addBarcode(skuId, BarcodeCreateRequest(barcode)) },
                emptyBody = WmsResult.BarcodeBound,
                onOk = { WmsResult.BarcodeBound },
            )
        }

        /** Receipt lookup by a scanned code; a blank code is not sent. */
        suspend fun lookupReceiptByCode(code: String): WmsResult {
            // A blank code returns NotFound without a request.
            if (code.isBlank()) return WmsResult.NotFound
            return call(
                { wmsApi.lookupReceipt(code) },
                onOk = { WmsResult.ReceiptLookupLoaded(it) },
            )
        }

        /** Recent receipts. */
        suspend fun listReceipts(): WmsResult =
            call(
                { wmsApi.getReceipts() },
                emptyBody = WmsResult.ReceiptsLoaded(emptyList()),
                onOk = { WmsResult.ReceiptsLoaded(it.items) },
            )

        /** Open receipts. */
        suspend fun listOpenReceipts(): WmsResult =
            call(
                { wmsApi.getOpenReceipts(true) },
                emptyBody = WmsResult.ReceiptsLoaded(emptyList()),
                onOk = { WmsResult.ReceiptsLoaded(it.items) },
            )

        // Inventory adjustment; an empty success body becomes the default ServerError because no
        // emptyBody is given.
        suspend fun adjustInventory(
            req: InventoryAdjustRequest,
            idempotencyKey: String? = null,
        ): WmsResult =
            call(
                { wmsApi.adjustInventory(idempotencyKey, req) },
                onOk = { WmsResult.AdjustOk(it) },
            )

        /** Undo one operation by [transactionId], giving a [reason]. */
        suspend fun undoOperation(
            transactionId: String,
            reason: String?,
            idempotencyKey: String? = null,
        ): WmsResult =
            call(
                { wmsApi.undoOperation(transactionId, idempotencyKey, OperationUndoRequest(reason)) },
                onOk = { WmsResult.OperationUndone(it) },
            )

        /** The distinct, non-blank owner names across a sku's inventory rows. */
        suspend fun skuOwnerNames(skuId: String): WmsResult =
            call(
                { wmsApi.getInventory(skuId, null) },
                emptyBody = WmsResult.OwnersLoaded(emptyList()),
                onOk = { page ->
                    WmsResult.OwnersLoaded(
                        page.items.mapNotNull { it.ownerName?.trim()?.takeIf(String::isNotEmpty) }.distinct(),
                    )
                },
            )

        /** Receipt detail. */
        suspend fun receiptDetail(id: String): WmsResult =
            call(
                { wmsApi.getReceipt(id) },
                onOk = { WmsResult.ReceiptDetail(it) },
            )

        /** Scan [quantity] units of [barcode] into receipt [id]; a blank barcode is not sent. */
        suspend fun scanReceipt(
            id: String,
            barcode: String,
            quantity: Int,
            idempotencyKey: String? = null,
        ): WmsResult {
            // Only the barcode is checked; id and quantity are sent as given.
            if (barcode.isBlank()) return WmsResult.NotFound
            return call(
                { wmsApi.scanReceipt(id, idempotencyKey, ScanRequest(barcode, quantity)) },
                onOk = { WmsResult.ReceiptScanned(it) },
            )
        }

        // --- putaway tasks ---

        /** Open putaway tasks. */
        suspend fun listPutawayTasks(): WmsResult =
            call(
                { wmsApi.getPutawayTasks() },
                emptyBody = WmsResult.PutawayTasksLoaded(emptyList()),
                onOk = { WmsResult.PutawayTasksLoaded(it) },
            )

        /** Start a putaway task. */
        suspend fun startPutaway(id: String): WmsResult =
            call(
                { wmsApi.startPutaway(id) },
                onOk = { WmsResult.PutawayStarted(it) },
            )

        /** The putaway task of a scanned container; a blank barcode is not sent. */
        suspend fun putawayTaskByContainer(barcode: String): WmsResult {
            // Trimming applies to the request too; a whitespace-only barcode never reaches the
            // server.
            val trimmed = barcode.trim()
            if (trimmed.isBlank()) return WmsResult.NotFound
            return call(
                { wmsApi.putawayTaskByContainer(PutawayByContainerRequest(trimmed)) },
                onOk = { WmsResult.PutawayStarted(it) },
            )
        }

        /** Complete a putaway task at a location given by [locationBarcode] or [locationId]. */
        suspend fun completePutaway(
            id: String,
            locationBarcode: String? = null,
            locationId: String? = null,
            idempotencyKey: String? = null,
        ): WmsResult =
            completePutawayCall(wmsApi, context, id, locationBarcode, locationId, idempotencyKey)

        /** The mobile pick list for [lineIds] within [scope]. */
        suspend fun pickListMobile(
            lineIds: List<String> = emptyList(),
            scope: PickScope = PickScope.All,
        ): WmsResult = pickListCall(wmsAssemblyApi, context, lineIds, scope)

        /** Packer filter catalog. */
        suspend fun assemblyFilters(): WmsResult =
            call(
                { wmsAssemblyApi.assemblyFilters() },
                emptyBody = WmsResult.PickFiltersLoaded(AssemblyFiltersDto()),
                onOk = { WmsResult.PickFiltersLoaded(it) },
            )

        /**
         * What a place holds. Exactly one anchor among [locationId] /
         * [handlingUnitId] / [rackId] / [rackBarcode], or [cartCode] alone;
         * blank values count as absent.
         */
        suspend fun placeContents(
            locationId: String? = null,
            handlingUnitId: String? = null,
            rackId: String? = null,
            rackBarcode: String? = null,
            cartCode: String? = null,
        ): WmsResult {
            // Values are trimmed before the blank test, so whitespace-only anchors count as absent
            // and only trimmed values reach the server.
            val loc = locationId?.trim()?.takeIf { it.isNotEmpty() }
            val hu = handlingUnitId?.trim()?.takeIf { it.isNotEmpty() }
            val rack = rackId?.trim()?.takeIf { it.isNotEmpty() }
            val rackBc = rackBarcode?.trim()?.takeIf { it.isNotEmpty() }
            val cart = cartCode?.trim()?.takeIf { it.isNotEmpty() }
            // Counts only the non-cart anchors; the cart is checked separately on the next line.
            val set = listOfNotNull(loc, hu, rack, rackBc).size
            // Cart code must come alone, and otherwise exactly one anchor must be set. For
            // example, loc plus hu gives set = 2, and cart plus loc gives set = 1 with a cart;
            // both return NotFound without any call.
            val anchorsOk = if (cart != null) set == 0 else set == 1
            if (!anchorsOk) return WmsResult.NotFound
            // Only cell and handling-unit probes may be answered from the
            // zone cache; rack, rack-barcode and cart probes go to the server.
            if (cart == null && rack == null && rackBc == null) {
                // A cache miss (null) falls through to the network path instead of returning
                // NotFound.
                zoneLocal()?.placeContents(loc, hu)
                    ?.let { return WmsResult.PlaceContentsLoaded(it) }
            }
            // Reached only after the cache missed or was not consulted; with the network skipped
            // the answer is Offline, not NotFound.
            if (zone.skipNetwork()) return WmsResult.Offline
            return call(
                { wmsAssemblyApi.placeContents(loc, hu, rack, rackBc, cart) },
                emptyBody = WmsResult.PlaceContentsLoaded(PlaceContentsDto()),
                onOk = { WmsResult.PlaceContentsLoaded(it) },
            )
        }

        /**
         * Resolve a scanned [barcode], optionally in the context of
         * [locationId] / [lineId] (blank values are sent as none).
         */
        suspend fun scanLookup(
            barcode: String,
            locationId: String? = null,
            lineId: String? = null,
        ): WmsResult {
            // The trimmed code is both blank-checked and sent, so " 123 " is looked up as "123".
            val code = barcode.trim()
            if (code.isEmpty()) return WmsResult.NotFound
            val loc = locationId?.trim()?.takeIf { it.isNotEmpty() }
            val line = lineId?.trim()?.takeIf { it.isNotEmpty() }
            // Zone cache first, keyed by the barcode only.
            zoneLocal()?.scanLookup(code)
                ?.let { return WmsResult.ScanLookupLoaded(it) }
            // Location and line context is not part of the cache key, so a cached answer ignores
            // them; only the network call receives loc and line.
            if (zone.skipNetwork()) return WmsResult.Offline
            return call(
                { wmsAssemblyApi.scanLookup(code, loc, line) },
                emptyBody = WmsResult.ScanLookupLoaded(ScanLookupDto(code)),
                onOk = { WmsResult.ScanLookupLoaded(it) },
            )
        }

        /**
         * Confirm (partial) pick of a line. A blank [lineId] or [clientOpId]
         * is not sent; [clientOpId] goes with the call and into the body.
         */
        @Suppress("LongParameterList", "ReturnCount")
        suspend fun confirmPickLine(
            lineId: String,
            clientOpId: String,
            outcome: String,
            qtyPicked: Int,
            via: String,
            scannedCode: String? = null,
            placeCode: String? = null,
            verificationUnavailable: Boolean = false,
            placeLocationId: String? = null,
            placeHandlingUnitId: String? = null,
            placeEntry: String? = null,
            cartCode: String? = null,
            placeRootHandlingUnitId: String? = null,
        ): WmsResult {
            // Either id blank returns before the zone store sees the line, so nothing is queued or
            // sent.
            if (lineId.isBlank() || clientOpId.isBlank()) return WmsResult.NotFound
            // The body helper takes placeRootHandlingUnitId before cartCode, the reverse of this
            // parameter list; keep this argument order when editing either side.
            val request = pickConfirmBody(
                clientOpId, outcome, qtyPicked, via, scannedCode, placeCode,
                verificationUnavailable, placeLocationId, placeHandlingUnitId,
                placeEntry, placeRootHandlingUnitId, cartCode,
            )
            // The zone store decides whether the confirm reaches the network.
            val result = zone.confirming(lineId, request) { req ->
                call(
                    { wmsAssemblyApi.confirmPickLine(lineId, clientOpId, req) },
                    onOk = { WmsResult.PickConfirmed(it) },
                )
            }
            // Both confirm overloads pass their result and place code through signalled, so the
            // scan path and the prebuilt-request path report the same way.
            return result.signalled(placeCode)
        }

        /** Confirm via a prebuilt request, routed through the zone store like the scan path. */
        suspend fun confirmPickLine(
            lineId: String,
            body: PickConfirmRequest,
            idempotencyKey: String? = null,
        ): WmsResult {
            // Unlike the scan overload, no blank check runs here; lineId and the body go to the
            // zone store as given, and idempotencyKey reaches only the network call.
            val result = zone.confirming(lineId, body) { request ->
                confirmPickLineCall(wmsAssemblyApi, context, lineId, request, idempotencyKey)
            }
            // The place code is read from the request body, since this overload has no separate
            // placeCode parameter.
            return result.signalled(body.placeCode)
        }

        /** Report pick progress of a line. */
        suspend fun pickLineProgress(
            lineId: String,
            qty: Int,
        ): WmsResult {
            // A line tracked by the zone is not sent while the network is skipped.
            if (zone.tracks(lineId) && zone.skipNetwork()) return WmsResult.Offline
            // Untracked lines are always sent; tracked lines are sent only while the network is
            // not skipped.
            return pickLineProgressCall(wmsAssemblyApi, context, lineId, qty)
        }

        /** Hand off picked lines. */
        suspend fun handOffPickList(
            lineIds: List<String>,
            clientOpId: String,
            idempotencyKey: String? = null,
        ): WmsResult = handOffPickListCall(wmsAssemblyApi, context, lineIds, clientOpId, idempotencyKey)

        /** Claim a pick stop. With a zone session active → [WmsResult.StopClaimed] without a call. */
        suspend fun claimPickStop(
            skuId: String,
            ownerTenantId: String,
            locationId: String? = null,
            handlingUnitId: String? = null,
        ): WmsResult {
            // Any active zone session short-circuits the claim, so no server claim is made for
            // stops picked inside a zone.
            if (zone.activeNow() != null) return WmsResult.StopClaimed
            // The lambda receives the request built by stopClaimCall; claim and release share that
            // builder and differ only in the endpoint.
            return stopClaimCall(context, skuId, ownerTenantId, locationId, handlingUnitId) {
                wmsAssemblyApi.claimPickStop(it)
            }
        }

        /** Release a pick stop claim; same zone short-cut as [claimPickStop]. */
        suspend fun releasePickStop(
            skuId: String,
            ownerTenantId: String,
            locationId: String? = null,
            handlingUnitId: String? = null,
        ): WmsResult {
            // Release returns the same StopClaimed value as claim when a zone is active, so
            // callers cannot tell the two apart by result alone.
            if (zone.activeNow() != null) return WmsResult.StopClaimed
            return stopClaimCall(context, skuId, ownerTenantId, locationId, handlingUnitId) {
                wmsAssemblyApi.releasePickStop(it)
            }
        }

        /** Warehouses. */
        suspend fun listWarehouses(): WmsResult =
            call(
                { wmsApi.getWarehouses() },
                emptyBody = WmsResult.WarehousesLoaded(emptyList()),
                onOk = { WmsResult.WarehousesLoaded(it.items) },
            )

        /** A location by id. */
        suspend fun locationById(id: String): WmsResult {
            // A blank id returns NotFound without a request.
            if (id.isBlank()) return WmsResult.NotFound
            return call(
                { wmsApi.getLocationById(id) },
                onOk = { WmsResult.LocationResolved(it) },
            )
        }

        // -- Packing: create → scan (unpack) → close → label -----

        /** Create a handling unit. */
        suspend fun createHandlingUnit(
            request: HandlingUnitCreateRequest,
            idempotencyKey: String? = null,
        ): WmsResult =
            call(
                { wmsApi.createHandlingUnit(idempotencyKey, request) },
                onOk = { WmsResult.HandlingUnitLoaded(it) },
            )

        /** Handling units, optionally of one warehouse or awaiting putaway. */
        suspend fun listHandlingUnits(
            warehouseId: String? = null,
            limit: Int = 200,
            awaitingPutaway: Boolean = false,
        ): WmsResult = handlingUnitsCall(wmsApi, context, warehouseId, limit, awaitingPutaway)

        /** A handling unit by id. */
        suspend fun handlingUnit(huId: String): WmsResult =
            call(
                { wmsApi.getHandlingUnit(huId) },
                onOk = { WmsResult.HandlingUnitLoaded(it) },
            )

        /** Resolve a handling unit by barcode/code, zone cache first. */
        suspend fun handlingUnitByCode(code: String): WmsResult {
            // No blank check runs here; the code goes to the cache and then to the network call
            // unchanged.
            zoneLocal()?.handlingUnitByCode(code)?.let { return WmsResult.HandlingUnitLoaded(it) }
            // A cache miss while the network is skipped gives Offline, as in the other zone-backed
            // reads.
            if (zone.skipNetwork()) return WmsResult.Offline
            return handlingUnitByCodeCall(wmsApi, context, code)
        }

        /** The events of one handling unit. */
        suspend fun handlingUnitEvents(huId: String): WmsResult =
            call(
                { wmsApi.getHandlingUnitEvents(huId) },
                emptyBody = WmsResult.HandlingUnitEvents(emptyList()),
                onOk = { WmsResult.HandlingUnitEvents(it) },
            )

        /** Scan a unit into a handling unit; [clientScanId] identifies the scan. */
        suspend fun unpackScan(
            huId: String,
            barcode: String,
            quantity: Int,
            clientScanId: String,
            idempotencyKey: String? = null,
        ): WmsResult = unpackScanCall(wmsApi, context, huId, barcode, quantity, clientScanId, idempotencyKey)

        /** Close a handling unit. */
        suspend fun closeHandlingUnit(
            huId: String,
            idempotencyKey: String? = null,
        ): WmsResult =
            call(
                { wmsApi.closeHandlingUnit(huId, idempotencyKey) },
                onOk = { WmsResult.HandlingUnitLoaded(it) },
            )

        /** Print labels for handling units, optionally at [stationId]. */
        suspend fun printHandlingUnitLabels(
            huIds: List<String>,
            stationId: String? = null,
            labelSize: String = "58x40",
            copies: Int = 1,
        ): WmsResult = printLabelsCall(context, wmsApi, huIds, stationId, labelSize, copies)

        /** A warehouse's pack stations. */
        suspend fun listPackStations(warehouseId: String?): WmsResult =
            call(
                { wmsApi.listPackStations(warehouseId) },
                emptyBody = WmsResult.PackStationsLoaded(emptyList()),
                onOk = { WmsResult.PackStationsLoaded(it) },
            )

        /** Inventory transfer. */
        suspend fun transferInventory(
            request: InventoryTransferRequest,
            idempotencyKey: String? = null,
        ): WmsResult = transferInventoryCall(wmsApi, context, request, idempotencyKey)

        /** One HTTP call → [WmsResult]. */
        internal suspend fun <T : Any> call(
            block: suspend () -> Response<T>,
            emptyBody: WmsResult = WmsResult.ServerError(
                context.getString(R.string.repo_wms_empty_response_retry),
            ),
            onOk: (T) -> WmsResult,
        ): WmsResult = wmsCall(context, block, emptyBody, onOk)
    }
