/*
 * Declares the HTTP endpoints the app calls on the warehouse server, as suspend Retrofit methods.
 * They cover receipts with their boxes and pallets, stock lookups and moves, count flags, putaway
 * tasks, stocktakes, handling units, labels and pack stations. Retrofit builds the implementation
 * at runtime: each annotation path is resolved against the configured base URL, @Path values are
 * substituted and URL-encoded, @Query values are appended (null ones are skipped), and @Body
 * objects are serialized by the configured converter. Wrapping results in Response means a non-2xx
 * status comes back as a value to inspect rather than a thrown HttpException, but network failures
 * still throw from the suspend call. Many mutating calls take a nullable Idempotency-Key header; a
 * null value leaves the header out entirely, so reusing one key across retries of the same write
 * is up to the caller.
 */
package store.denco.assembler.data.net.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

import store.denco.assembler.data.net.dto.SuspectAnswerOut
import store.denco.assembler.data.net.dto.SuspectAnswerRequest
import store.denco.assembler.data.wms.BarcodeCreateRequest
import store.denco.assembler.data.wms.BarcodeOut
import store.denco.assembler.data.wms.BindBarcodeRequest
import store.denco.assembler.data.wms.BindCandidateOut
import store.denco.assembler.data.wms.BoxAcceptRequest
import store.denco.assembler.data.wms.BoxAcceptResult
import store.denco.assembler.data.wms.BoxBindRequest
import store.denco.assembler.data.wms.BoxBindResult
import store.denco.assembler.data.wms.BoxDamagedRequest
import store.denco.assembler.data.wms.ClientListOut
import store.denco.assembler.data.wms.CountFlagOut
import store.denco.assembler.data.wms.CountFlagRequest
import store.denco.assembler.data.wms.DeviceQueueReport
import store.denco.assembler.data.wms.FoundHereOut
import store.denco.assembler.data.wms.FoundHereRequest
import store.denco.assembler.data.wms.HandlingUnitCardOut
import store.denco.assembler.data.wms.HandlingUnitCreateRequest
import store.denco.assembler.data.wms.HandlingUnitEventOut
import store.denco.assembler.data.wms.HandlingUnitLabelsRequest
import store.denco.assembler.data.wms.HandlingUnitOut
import store.denco.assembler.data.wms.HandlingUnitScanResult
import store.denco.assembler.data.wms.HandlingUnitUnpackScanRequest
import store.denco.assembler.data.wms.HandlingUnitZplOut
import store.denco.assembler.data.wms.HuPackRequest
import store.denco.assembler.data.wms.HuPlaceRequest
import store.denco.assembler.data.wms.HuntCountOut
import store.denco.assembler.data.wms.HuntCountRequest
import store.denco.assembler.data.wms.InventoryAdjustOut
import store.denco.assembler.data.wms.InventoryAdjustRequest
import store.denco.assembler.data.wms.InventoryItemOut
import store.denco.assembler.data.wms.InventoryReceiptRequest
import store.denco.assembler.data.wms.InventorySearchResponse
import store.denco.assembler.data.wms.InventoryTransferOut
import store.denco.assembler.data.wms.InventoryTransferRequest
import store.denco.assembler.data.wms.InventoryUndoRequest
import store.denco.assembler.data.wms.LinkedScanRequest
import store.denco.assembler.data.wms.LinkedScanResult
import store.denco.assembler.data.wms.LocationOut
import store.denco.assembler.data.wms.MoveAllRequest
import store.denco.assembler.data.wms.MoveAllResult
import store.denco.assembler.data.wms.OperationUndoOut
import store.denco.assembler.data.wms.OperationUndoRequest
import store.denco.assembler.data.wms.PackStationOut
import store.denco.assembler.data.wms.PaginatedCountFlags
import store.denco.assembler.data.wms.PaginatedHandlingUnits
import store.denco.assembler.data.wms.PaginatedInventory
import store.denco.assembler.data.wms.PaginatedPlacements
import store.denco.assembler.data.wms.PaginatedReceipts
import store.denco.assembler.data.wms.PaginatedWarehouses
import store.denco.assembler.data.wms.PalletBindRequest
import store.denco.assembler.data.wms.PutawayByContainerRequest
import store.denco.assembler.data.wms.PutawayCompleteRequest
import store.denco.assembler.data.wms.PutawayTaskOut
import store.denco.assembler.data.wms.ReceiptBatchLines
import store.denco.assembler.data.wms.ReceiptBatchList
import store.denco.assembler.data.wms.ReceiptBatchStornoOut
import store.denco.assembler.data.wms.ReceiptBatchStornoRequest
import store.denco.assembler.data.wms.ReceiptBoxCardOut
import store.denco.assembler.data.wms.ReceiptBoxOut
import store.denco.assembler.data.wms.ReceiptDetailOut
import store.denco.assembler.data.wms.ReceiptLookupOut
import store.denco.assembler.data.wms.ReceivingOperationRead
import store.denco.assembler.data.wms.ScanRequest
import store.denco.assembler.data.wms.ScanResponse
import store.denco.assembler.data.wms.SkuDetailOut
import store.denco.assembler.data.wms.SkuOut
import store.denco.assembler.data.wms.StocktakeCellDto
import store.denco.assembler.data.wms.StocktakeCloseRequest
import store.denco.assembler.data.wms.StocktakeScanOut
import store.denco.assembler.data.wms.StocktakeScanRequest
import store.denco.assembler.data.wms.TakeOutRequest
import store.denco.assembler.data.wms.TakeOutResult
import store.denco.assembler.data.wms.UndoResult

/**
 * Контракт REST WMS API.
 *
 * Здесь собраны методы ядра приёмки, остатков и справочников; интерфейс также объединяет
 * отдельные Retrofit-интерфейсы возвратов и неопознанного товара.
 * Ответы — Response<T>, чтобы разбирать и error-ответы.
 */
interface WmsApi : WmsReturnsApi, WmsUnidentifiedApi {
    /** GET /inventory/clients — список клиентов. */
    @GET("inventory/clients")
    suspend fun getClients(): Response<ClientListOut>

    /** GET /warehouses — разрешённые склады. */
    @GET("warehouses")
    suspend fun getWarehouses(
        @Query("mine") mine: Boolean = true,
        @Query("limit") limit: Int = 200,
    ): Response<PaginatedWarehouses>

    /** GET /locations/by-barcode/{barcode}. */
    @GET("locations/by-barcode/{barcode}")
    suspend fun getLocationByBarcode(@Path("barcode") barcode: String): Response<LocationOut>

    /** GET /locations/by-code/{code} — человекочитаемая адресная ячейка, например К3-002-001. */
    @GET("locations/by-code/{code}")
    suspend fun getLocationByCode(@Path("code") code: String): Response<LocationOut>

    /** GET /locations/{id} — ячейка по uuid. */
    @GET("locations/{id}")
    suspend fun getLocationById(@Path("id") id: String): Response<LocationOut>

    /** GET /skus/by-barcode/{barcode} — SKU по штрихкоду. */
    @GET("skus/by-barcode/{barcode}")
    suspend fun getSkuByBarcode(@Path("barcode") barcode: String): Response<SkuOut>

    /** GET /receipts/{id}/bind-candidates — кандидаты для привязки штрихкода. */
    @GET("receipts/{id}/bind-candidates")
    suspend fun bindCandidates(
        @Path("id") id: String,
        @Query("q") q: String? = null,
    ): Response<List<BindCandidateOut>>

    /** POST /receipts/{id}/bind-barcode — привязка штрихкода. */
    @POST("receipts/{id}/bind-barcode")
    suspend fun bindBarcode(
        @Path("id") id: String,
        @Body body: BindBarcodeRequest,
    ): Response<LinkedScanResult>

    /** POST /inventory/receipt. */
    @POST("inventory/receipt")
    suspend fun postReceipt(
        @Header("Idempotency-Key") idempotencyKey: String?,
        @Body body: InventoryReceiptRequest,
    ): Response<InventoryItemOut>

    /** POST /inventory/receipt/undo. */
    @POST("inventory/receipt/undo")
    suspend fun undoReceipt(
        @Header("Idempotency-Key") idempotencyKey: String?,
        @Body body: InventoryUndoRequest,
    ): Response<InventoryItemOut>

    /** POST /inventory/operations/{transaction_id}/undo — отмена складской операции. */
    @POST("inventory/operations/{transaction_id}/undo")
    suspend fun undoOperation(
        @Path("transaction_id") transactionId: String,
        @Header("Idempotency-Key") idempotencyKey: String?,
        @Body body: OperationUndoRequest,
    ): Response<OperationUndoOut>

    /** POST /skus/{sku_id}/barcodes. */
    @POST("skus/{sku_id}/barcodes")
    suspend fun addBarcode(
        @Path("sku_id") skuId: String,
        @Body body: BarcodeCreateRequest,
    ): Response<BarcodeOut>

    /**
     * Uses the same path as getOpenReceipts but sends no query parameters at all, so the server's
     * own default filter and page size decide what comes back. The result is the paginated
     * wrapper, and with no page or offset argument here a caller only ever gets that first default
     * page.
     */
    @GET("receipts")
    suspend fun getReceipts(): Response<PaginatedReceipts>

    /**
     * Fetches one receipt by id and returns the detailed form rather than the list item type from
     * getReceipts. The id goes into a path segment that Retrofit URL-encodes, so a slash inside it
     * is encoded and cannot reach a different route.
     */
    @GET("receipts/{id}")
    suspend fun getReceipt(@Path("id") id: String): Response<ReceiptDetailOut>

    /** GET /receipts — поставки с фильтром open. */
    @GET("receipts")
    suspend fun getOpenReceipts(
        @Query("open") open: Boolean,
        @Query("limit") limit: Int = 50,
    ): Response<PaginatedReceipts>

    /** GET /inventory/receipt-batches — список партий приёмки. */
    @GET("inventory/receipt-batches")
    suspend fun listReceiptBatches(
        @Query("location_id") locationId: String? = null,
        @Query("rack_id") rackId: String? = null,
        @Query("since") since: String? = null,
    ): Response<ReceiptBatchList>

    /** GET /inventory/receipt-batches/{batch_key}/lines. */
    @GET("inventory/receipt-batches/{batch_key}/lines")
    suspend fun receiptBatchLines(@Path("batch_key") batchKey: String): Response<ReceiptBatchLines>

    /** POST /inventory/receipt-batches/storno. */
    @POST("inventory/receipt-batches/storno")
    suspend fun stornoReceiptBatch(
        @Header("Idempotency-Key") idempotencyKey: String?,
        @Body body: ReceiptBatchStornoRequest,
    ): Response<ReceiptBatchStornoOut>

    /**
     * Posts a scan to the same receipts/{id}/scan URL that linkedScan uses. The two methods differ
     * only in their request and response classes, so the JSON shape sent and the way the reply is
     * parsed depend entirely on which method the caller picks. Both accept an Idempotency-Key, and
     * passing null sends the scan without that header.
     */
    @POST("receipts/{id}/scan")
    suspend fun scanReceipt(
        @Path("id") id: String,
        @Header("Idempotency-Key") idempotencyKey: String?,
        @Body body: ScanRequest,
    ): Response<ScanResponse>

    /**
     * POST /receipts/{id}/scan. Связанное сканирование с ключом идемпотентности.
     */
    @POST("receipts/{id}/scan")
    suspend fun linkedScan(
        @Path("id") id: String,
        @Header("Idempotency-Key") idempotencyKey: String?,
        @Body body: LinkedScanRequest,
    ): Response<LinkedScanResult>

    /**
     * Sends the device's queue report for a receipt with PUT rather than POST, and unlike the scan
     * calls it takes no Idempotency-Key. The Unit result type makes Retrofit discard any response
     * body, so the caller learns only the status, through isSuccessful() or code().
     */
    @PUT("receipts/{id}/device-queue")
    suspend fun reportDeviceQueue(
        @Path("id") id: String,
        @Body body: DeviceQueueReport,
    ): Response<Unit>

    /** POST /receipts/{id}/boxes/accept — приёмка коробки. */
    @POST("receipts/{id}/boxes/accept")
    suspend fun acceptBox(
        @Path("id") id: String,
        @Header("Idempotency-Key") idempotencyKey: String?,
        @Body body: BoxAcceptRequest,
    ): Response<BoxAcceptResult>

    /** GET /receiving/boxes/by-code — карточка коробки по коду. */
    @GET("receiving/boxes/by-code")
    suspend fun receiptBoxByCode(@Query("code") code: String): Response<ReceiptBoxCardOut>

    /** GET /receiving/lookup — поиск поставки по коду. */
    @GET("receiving/lookup")
    suspend fun lookupReceipt(@Query("code") code: String): Response<ReceiptLookupOut>

    /** POST /receipts/{id}/boxes/bind — привязка коробки. */
    @POST("receipts/{id}/boxes/bind")
    suspend fun bindBox(
        @Path("id") id: String,
        @Header("Idempotency-Key") idempotencyKey: String?,
        @Body body: BoxBindRequest,
    ): Response<BoxBindResult>

    /** POST /receipts/{id}/pallets/bind — привязка паллеты. */
    @POST("receipts/{id}/pallets/bind")
    suspend fun bindPallet(
        @Path("id") id: String,
        @Body body: PalletBindRequest,
    ): Response<BoxAcceptResult>

    /** POST /receipts/{id}/boxes/counted — отметить коробку пересчитанной. */
    @POST("receipts/{id}/boxes/counted")
    suspend fun markBoxCounted(
        @Path("id") id: String,
        @Body body: BoxAcceptRequest,
    ): Response<BoxAcceptResult>

    /** POST /receipts/{id}/boxes/damaged — отметить коробку повреждённой. */
    @POST("receipts/{id}/boxes/damaged")
    suspend fun markBoxDamaged(
        @Path("id") id: String,
        @Body body: BoxDamagedRequest,
    ): Response<Unit>

    /** GET /receipts/{id}/boxes — короба поставки. */
    @GET("receipts/{id}/boxes")
    suspend fun receiptBoxes(@Path("id") id: String): Response<List<ReceiptBoxOut>>

    /** GET /receiving/operations/mine — операции приёмки текущего пользователя. */
    @GET("receiving/operations/mine")
    suspend fun myReceivingOperations(
        @Query("receipt_id") receiptId: String? = null,
    ): Response<List<ReceivingOperationRead>>

    /** POST /receiving/operations/{id}/undo — отмена операции приёмки. */
    @POST("receiving/operations/{id}/undo")
    suspend fun undoReceivingOperation(
        @Path("id") id: String,
        @Header("Idempotency-Key") idempotencyKey: String?,
    ): Response<UndoResult>

    /** GET /counting/flags — список отметок пересчёта. */
    @GET("counting/flags")
    suspend fun getCountFlags(
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0,
    ): Response<PaginatedCountFlags>

    /** POST /counting/flags — отметить ячейку для пересчёта. */
    @POST("counting/flags")
    suspend fun flagCell(
        @Header("Idempotency-Key") idempotencyKey: String?,
        @Body body: CountFlagRequest,
    ): Response<CountFlagOut>

    /** POST /inventory/found-here — товар найден в ячейке. */
    @POST("inventory/found-here")
    suspend fun foundHere(
        @Body body: FoundHereRequest,
    ): Response<FoundHereOut>

    /** GET /inventory/placements — размещения в ячейке. */
    @GET("inventory/placements")
    suspend fun getPlacements(
        @Query("location_id") locationId: String?,
        @Query("limit") limit: Int = 200,
        @Query("page") page: Int = 1,
        @Query("handling_unit_id") handlingUnitId: String? = null,
    ): Response<PaginatedPlacements>

    /** GET /inventory/sku/{sku_id}/detail — детальные остатки по SKU. */
    @GET("inventory/sku/{sku_id}/detail")
    suspend fun getSkuDetail(@Path("sku_id") skuId: String): Response<SkuDetailOut>

    /** GET /inventory/search — поиск по остаткам. */
    @GET("inventory/search")
    suspend fun searchInventory(
        @Query("q") q: String,
        @Query("company_id") companyId: Int? = null,
        @Query("limit") limit: Int = 20,
    ): Response<InventorySearchResponse>

    /** GET /inventory — остаток по SKU. */
    @GET("inventory")
    suspend fun getInventory(
        @Query("sku_id") skuId: String,
        @Query("warehouse_id") warehouseId: String?,
        @Query("location_id") locationId: String? = null,
        @Query("limit") limit: Int? = null,
        @Query("offset") offset: Int? = null,
    ): Response<PaginatedInventory>

    /**
     * Returns a bare list of putaway tasks rather than a paginated wrapper, and takes no filters
     * or paging arguments. Whatever the server returns for this request is therefore the whole
     * result. The tasks it yields are addressed by id in startPutaway and completePutaway.
     */
    @GET("putaway-tasks")
    suspend fun getPutawayTasks(): Response<List<PutawayTaskOut>>

    /** POST /putaway-tasks/by-container — задача размещения по контейнеру. */
    @POST("putaway-tasks/by-container")
    suspend fun putawayTaskByContainer(
        @Body body: PutawayByContainerRequest,
    ): Response<PutawayTaskOut>

    /**
     * Starts a putaway task, chosen by id, with an empty POST. Unlike completePutaway, it carries
     * no body and no Idempotency-Key header, so repeating the call after a lost response goes out
     * as an ordinary new request. The task as returned by the server comes back in the Response.
     */
    @POST("putaway-tasks/{id}/start")
    suspend fun startPutaway(@Path("id") id: String): Response<PutawayTaskOut>

    /**
     * Finishes a putaway task by id, sending a PutawayCompleteRequest body and an optional
     * Idempotency-Key, and returns the task object as the server reports it after the call.
     * Together with getPutawayTasks, putawayTaskByContainer and startPutaway, it makes up the
     * client side of the putaway flow. Every step after the lookup addresses the task by an id
     * string in the URL path.
     */
    @POST("putaway-tasks/{id}/complete")
    suspend fun completePutaway(
        @Path("id") id: String,
        @Header("Idempotency-Key") idempotencyKey: String?,
        @Body body: PutawayCompleteRequest,
    ): Response<PutawayTaskOut>

    /** POST /stocktakes/{id}/scans — сканирование при инвентаризации. */
    @POST("stocktakes/{id}/scans")
    suspend fun stocktakeScan(
        @Path("id") id: String,
        @Body body: StocktakeScanRequest,
    ): Response<StocktakeScanOut>

    /** POST /stocktakes/{id}/cells/close — закрытие ячейки. */
    @POST("stocktakes/{id}/cells/close")
    suspend fun stocktakeCloseCell(
        @Path("id") id: String,
        @Body body: StocktakeCloseRequest,
    ): Response<StocktakeCellDto>

    // ── Поисковые задачи инвентаризации. ────────────────

    /** POST /stocktake-hunts/tasks/{id}/count. */
    @POST("stocktake-hunts/tasks/{id}/count")
    suspend fun huntCount(
        @Path("id") id: String,
        @Body body: HuntCountRequest,
    ): Response<HuntCountOut>

    // ── Единицы хранения (handling units). ─────────────

    /** GET /handling-units/card — карточка единицы по коду. */
    @GET("handling-units/card")
    suspend fun handlingUnitCard(@Query("code") code: String): Response<HandlingUnitCardOut>

    /** GET /handling-units — список единиц хранения с фильтрами. */
    @GET("handling-units")
    suspend fun getHandlingUnits(
        @Query("q") q: String? = null,
        @Query("warehouse_id") warehouseId: String? = null,
        @Query("receipt_id") receiptId: String? = null,
        @Query("lifecycle") lifecycle: String? = null,
        @Query("content_state") contentState: String? = null,
        @Query("overdue_only") overdueOnly: Boolean? = null,
        @Query("awaiting_putaway") awaitingPutaway: Boolean? = null,
        @Query("location_id") locationId: String? = null,
        @Query("empty") empty: Boolean? = null,
        @Query("offset") offset: Int? = null,
        @Query("limit") limit: Int? = null,
    ): Response<PaginatedHandlingUnits>

    /** POST /handling-units — создание единицы хранения. */
    @POST("handling-units")
    suspend fun createHandlingUnit(
        @Header("Idempotency-Key") idempotencyKey: String?,
        @Body body: HandlingUnitCreateRequest,
    ): Response<HandlingUnitOut>

    /** GET /handling-units/{id}. */
    @GET("handling-units/{id}")
    suspend fun getHandlingUnit(@Path("id") id: String): Response<HandlingUnitOut>

    /** GET /handling-units/{id}/events. */
    @GET("handling-units/{id}/events")
    suspend fun getHandlingUnitEvents(
        @Path("id") id: String,
    ): Response<List<HandlingUnitEventOut>>

    /** POST /handling-units/{id}/place. */
    @POST("handling-units/{id}/place")
    suspend fun placeHandlingUnit(
        @Path("id") id: String,
        @Header("Idempotency-Key") idempotencyKey: String?,
        @Body body: HuPlaceRequest,
    ): Response<HandlingUnitOut>

    /** POST /handling-units/{id}/pack. */
    @POST("handling-units/{id}/pack")
    suspend fun packHandlingUnit(
        @Path("id") id: String,
        @Header("Idempotency-Key") idempotencyKey: String?,
        @Body body: HuPackRequest,
    ): Response<HandlingUnitOut>

    /** POST /handling-units/{id}/unpack-scan — scan while unpacking a unit. */
    @POST("handling-units/{id}/unpack-scan")
    suspend fun unpackScan(
        @Path("id") id: String,
        @Header("Idempotency-Key") idempotencyKey: String?,
        @Body body: HandlingUnitUnpackScanRequest,
    ): Response<HandlingUnitScanResult>

    /** POST /handling-units/{id}/open. */
    @POST("handling-units/{id}/open")
    suspend fun openHandlingUnit(
        @Path("id") id: String,
    ): Response<HandlingUnitOut>

    /** POST /handling-units/{id}/close. */
    @POST("handling-units/{id}/close")
    suspend fun closeHandlingUnit(
        @Path("id") id: String,
        @Header("Idempotency-Key") idempotencyKey: String?,
    ): Response<HandlingUnitOut>

    /** POST /handling-units/{id}/move-all — move the whole handling-unit contents. */
    @POST("handling-units/{id}/move-all")
    suspend fun moveAllOfHandlingUnit(
        @Path("id") id: String,
        @Header("Idempotency-Key") idempotencyKey: String?,
        @Body body: MoveAllRequest,
    ): Response<MoveAllResult>

    /** POST /handling-units/{id}/take-out — take items out of one unit. */
    @POST("handling-units/{id}/take-out")
    suspend fun takeOutFromHandlingUnit(
        @Path("id") id: String,
        @Header("Idempotency-Key") idempotencyKey: String?,
        @Body body: TakeOutRequest,
    ): Response<TakeOutResult>

    /** POST /handling-units/{id}/consume. */
    @POST("handling-units/{id}/consume")
    suspend fun consumeHandlingUnit(
        @Path("id") id: String,
        @Header("Idempotency-Key") idempotencyKey: String?,
    ): Response<MoveAllResult>

    /** POST /inventory/transfer — inventory transfer. */
    @POST("inventory/transfer")
    suspend fun transferInventory(
        @Header("Idempotency-Key") idempotencyKey: String?,
        @Body body: InventoryTransferRequest,
    ): Response<InventoryTransferOut>

    /** POST /inventory/adjust — inventory adjustment. */
    @POST("inventory/adjust")
    suspend fun adjustInventory(
        @Header("Idempotency-Key") idempotencyKey: String?,
        @Body body: InventoryAdjustRequest,
    ): Response<InventoryAdjustOut>

    /**
     * POST /labels/handling-units — этикетки единиц хранения (ZPL).
     */
    @POST("labels/handling-units")
    suspend fun printHandlingUnitLabels(
        @Body body: HandlingUnitLabelsRequest,
    ): Response<HandlingUnitZplOut>

    /** GET /pack-stations — станции упаковки склада. */
    @GET("pack-stations")
    suspend fun listPackStations(
        @Query("warehouse_id") warehouseId: String?,
    ): Response<List<PackStationOut>>

    /** POST /assembly/suspects/{id}/answer. */
    @POST("assembly/suspects/{id}/answer")
    suspend fun answerSuspect(
        @Path("id") id: String,
        @Body body: SuspectAnswerRequest,
    ): Response<SuspectAnswerOut>

}
