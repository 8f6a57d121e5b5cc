package store.denco.assembler.feature.wms.returns

import java.io.IOException
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import store.denco.assembler.R
import store.denco.assembler.data.net.HttpFailure
import store.denco.assembler.data.net.apiCall
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.ReturnGradeOp
import store.denco.assembler.data.outbox.ReturnMediaOp
import store.denco.assembler.data.outbox.ReturnPutawayOp
import store.denco.assembler.data.outbox.dispatch
import store.denco.assembler.data.outbox.isQueued
import store.denco.assembler.data.wms.DefectReasonDto
import store.denco.assembler.data.wms.ReturnCardDto
import store.denco.assembler.data.wms.ReturnCartDetailDto
import store.denco.assembler.data.wms.ReturnCartDto
import store.denco.assembler.data.wms.ReturnCartRequest
import store.denco.assembler.data.wms.ReturnCellDto
import store.denco.assembler.data.wms.ReturnGradeRequest
import store.denco.assembler.data.wms.ReturnPriceDto
import store.denco.assembler.data.wms.ReturnPrintDto
import store.denco.assembler.data.wms.ReturnPrintRequest
import store.denco.assembler.data.wms.ReturnPutawayRequest
import store.denco.assembler.data.wms.ReturnScanDto
import store.denco.assembler.data.wms.ReturnScanRequest
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.gradeReturn
import store.denco.assembler.data.wms.putawayReturn
import store.denco.assembler.data.wms.uploadReturnMedia
import store.denco.assembler.feature.wms.LabelPrintMemory
import store.denco.assembler.feature.wms.defaultWarehouse
import store.denco.assembler.feature.wms.printerOptions
import store.denco.assembler.feature.wms.warehouseOptions
import store.denco.assembler.feature.wms.hunt.HuntFailure
import store.denco.assembler.feature.wms.hunt.HuntResult

/**
 * The returns client ([ReturnsRemote]).
 *
 * - **The warehouse** ([warehouses]) — the bound set; the choice is remembered for the device in `LabelPrintMemory`.
 * - **Mutations** (the grading, the photos, the putaway) go through the outbox with [dispatch]; the card comes back with the
 *   2xx and [sent] maps the outcome.
 * - **The cart**: when there's no open one, [openCart] opens it with a direct call.
 * - **The print** does without the outbox, on the first online print station.
 */
@Singleton
class ReturnsRepository @Inject constructor(
    private val api: ReturnsApi,
    private val wms: WmsRepository,
    private val outbox: Outbox,
) : ReturnsRemote {
    private val memory = LabelPrintMemory(wms.context)

    /** The warehouse the whole flow works on — picked by the operator or defaulted. */
    private var warehouseId: String? = null

    /**
     * An empty option list counts as a refusal with a message, not an empty success, so the flow
     * never starts without a warehouse.
     */
    override suspend fun warehouses(): HuntResult<ReturnsWarehouses> =
        when (val loaded = wms.listWarehouses()) {
            is WmsResult.WarehousesLoaded -> {
                val options = warehouseOptions(loaded.warehouses, emptyList())
                if (options.isEmpty()) {
                    HuntResult.Fail(
                        HuntFailure(
                            HuntFailure.Kind.Refused,
                            wms.context.getString(R.string.ret_wh_unbound),
                        ),
                    )
                } else {
                    val offer =
                        defaultWarehouse(
                            options = options,
                            remembered = memory.warehouse(), // the remembered choice
                            stations = emptyList(),
                            now = 0L,
                        )
                    // Every load overwrites the current warehouse with the offered default,
                    // including one set earlier by chooseWarehouse. The default is not saved to
                    // memory; only an explicit choice is.
                    warehouseId = offer
                    HuntResult.Ok(ReturnsWarehouses(options, offer))
                }
            }

            WmsResult.Offline -> HuntResult.Fail(HuntFailure(HuntFailure.Kind.Offline))

            is WmsResult.ServerError -> HuntResult.Fail(HuntFailure(HuntFailure.Kind.Unavailable))

            else -> HuntResult.Fail(HuntFailure(HuntFailure.Kind.Refused))
        }

    /**
     * The id is taken as given and is not checked against the options from warehouses().
     */
    override fun chooseWarehouse(id: String) {
        warehouseId = id
        memory.saveWarehouse(id) // remembered for the device
    }

    /**
     * The scan. The warehouse is needed *before* the request: until it's set, there's nothing to look the parcel up in.
     */
    override suspend fun scan(
        code: String,
        pick: ReturnPick,
    ): HuntResult<ReturnScanDto> {
        val wh =
            warehouseId
                ?: return HuntResult.Fail(
                    HuntFailure(
                        HuntFailure.Kind.Refused,
                        wms.context.getString(R.string.ret_wh_choose),
                    ),
                )
        return call {
            api.scan(
                ReturnScanRequest(
                    warehouseId = wh,
                    code = code,
                    orderId = pick.orderId,
                    skuId = pick.skuId,
                    sellerReturnId = pick.sellerReturnId,
                ),
            )
        }
    }

    /**
     * Network and HTTP failures are mapped the same way as every other direct call, through
     * call().
     */
    override suspend fun reasons(): HuntResult<List<DefectReasonDto>> = call { api.defectReasons() }

    /**
     * A shelf cell — the shared location resolve by barcode; the cell's code falls back to the barcode.
     */
    override suspend fun cell(barcode: String): HuntResult<ReturnCellDto> =
        when (val resolved = wms.resolveLocationByBarcode(barcode)) {
            is WmsResult.LocationResolved ->
                HuntResult.Ok(
                    ReturnCellDto(
                        id = resolved.location.id,
                        code = resolved.location.code ?: resolved.location.barcode,
                    ),
                )

            // Offline and server errors are told apart from a barcode that simply didn't resolve,
            // which falls to the refusal below.
            WmsResult.Offline -> HuntResult.Fail(HuntFailure(HuntFailure.Kind.Offline))

            is WmsResult.ServerError -> HuntResult.Fail(HuntFailure(HuntFailure.Kind.Unavailable))

            // The code didn't resolve — not to be confused with a network error.
            else -> HuntResult.Fail(HuntFailure(HuntFailure.Kind.Refused))
        }

    /**
     * A card's grading, through the outbox with a fresh action id on the card's document. The card comes back with the 2xx,
     * which is what [sent] gives out.
     */
    override suspend fun grade(
        card: ReturnCardDto,
        request: ReturnGradeRequest,
        clientRequestId: String,
    ): ReturnSent {
        // A new action id on every call, so two gradings of one card are two separate actions on
        // the same document.
        val actionId = UUID.randomUUID().toString()
        val op = ReturnGradeOp(receiptId = card.id, request = request)
        return sent(
            outbox.dispatch(op, clientRequestId, docKey(card), actionId) { wms.gradeReturn(card.id, request, it) },
        )
    }

    /**
     * The defect as a whole. The photos first, as a separate op on the card's document. Once they're on file, the grading
     * follows; a rejection of the photos comes back as it is, without a grade; when the photos are queued, the grading is
     * queued behind them.
     */
    override suspend fun defect(
        card: ReturnCardDto,
        files: List<String>,
        request: ReturnGradeRequest,
        clientRequestId: String,
    ): ReturnSent {
        val doc = docKey(card)
        val op = ReturnMediaOp(receiptId = card.id, paths = files)
        // The photos carry no action id of their own, unlike the grading. The same clientRequestId
        // serves both the photos and the grading.
        when (val photos = outbox.dispatch(op, clientRequestId, doc) { wms.uploadReturnMedia(card.id, files) }) {
            is WmsResult.ReturnSent -> return grade(card, request, clientRequestId) // the photos on file — take the grading
            else ->
                if (!photos.isQueued()) return sent(photos) // rejected — the operator retakes, without an orphaned grade
        }
        // The photos wait in the queue: the grading goes straight into it, on the same document.
        val actionId = UUID.randomUUID().toString()
        // Enqueued directly rather than dispatched: dispatch would also try the grading online,
        // which could reach the server before the queued photos do. The action id doubles as both
        // ids passed here.
        outbox.enqueue(actionId, actionId, ReturnGradeOp(receiptId = card.id, request = request), clientRequestId, doc)
        return ReturnSent.Queued
    }

    override suspend fun price(card: ReturnCardDto): HuntResult<ReturnPriceDto> = call { api.price(card.id) }

    /**
     * The open cart for the warehouse; when there is none — a new one opens. A direct call, not an outbox action.
     */
    override suspend fun openCart(): HuntResult<ReturnCartDto> {
        val wh =
            warehouseId
                ?: return HuntResult.Fail(
                    HuntFailure(HuntFailure.Kind.Refused, wms.context.getString(R.string.ret_wh_choose)),
                )
        // Takes the first cart in the list that isn't closed. If listing the carts fails, that
        // failure is returned as it is and no new cart is opened.
        return when (val open = carts()) {
            is HuntResult.Ok ->
                open.value
                    .firstOrNull { !it.closed }
                    ?.let { HuntResult.Ok(it) }
                    ?: call { api.newCart(ReturnCartRequest(warehouseId = wh)) }

            is HuntResult.Fail -> open
        }
    }

    /**
     * Closing the cart — a direct call, without the outbox.
     */
    override suspend fun closeCart(code: String): HuntResult<ReturnCartDetailDto> = call { api.closeCart(code) }

    /**
     * The print. The station is the first online option that isn't a device, among the warehouse's pack stations with the
     * remembered printer ([LabelPrintMemory]). No such station — [HuntFailure.Kind.Unavailable]. **No queue.**
     */
    override suspend fun print(
        card: ReturnCardDto,
        reprint: Boolean,
    ): HuntResult<ReturnPrintDto> {
        // Without a warehouse this fails with a plain refusal and no message, unlike scan,
        // openCart and lookup.
        val wh = warehouseId ?: return HuntResult.Fail(HuntFailure(HuntFailure.Kind.Refused))
        // A failed or offline station listing is treated as no stations, so it ends as Unavailable
        // rather than Offline.
        val stations = (wms.listPackStations(wh) as? WmsResult.PackStationsLoaded)?.stations.orEmpty()
        val station =
            printerOptions(stations, wh, null, memory.printer(wh), System.currentTimeMillis(), "", "%1\$s %2\$s")
                .firstOrNull { !it.isDevice && it.online }
                ?: return HuntResult.Fail(HuntFailure(HuntFailure.Kind.Unavailable))
        return call { api.print(card.id, ReturnPrintRequest(station.id, reprint)) }
    }

    /**
     * warehouseId may still be null here, since this call doesn't require a chosen warehouse the
     * way scan and openCart do.
     */
    override suspend fun carts(): HuntResult<List<ReturnCartDto>> = call { api.carts(warehouseId) }

    override suspend fun cart(code: String): HuntResult<ReturnCartDetailDto> = call { api.cart(code) }

    /**
     * A look-up. **Through the same scan**, without a pick; only the receipt card is taken — no receipt is a refusal.
     */
    override suspend fun lookup(code: String): HuntResult<ReturnCardDto> {
        val wh =
            warehouseId
                ?: return HuntResult.Fail(
                    HuntFailure(HuntFailure.Kind.Refused, wms.context.getString(R.string.ret_wh_choose)),
                )
        // The same scan endpoint with only the warehouse and barcode. A successful scan without a
        // receipt is turned into a refusal.
        return when (val scan = call { api.scan(ReturnScanRequest(warehouseId = wh, code = code)) }) {
            is HuntResult.Ok -> scan.value.receipt?.let { HuntResult.Ok(it) } ?: HuntResult.Fail(HuntFailure(HuntFailure.Kind.Refused))

            is HuntResult.Fail -> scan
        }
    }

    override suspend fun putaway(
        code: String,
        placeCode: String?,
        clientRequestId: String,
    ): ReturnSent {
        val op = ReturnPutawayOp(code = code, placeCode = placeCode)
        // A document per putaway code, separate from the per-card "return:" document, so a putaway
        // never waits behind a card's grading or photos.
        val docKey = "return-putaway:$code"
        return sent(outbox.dispatch(op, clientRequestId, docKey) { wms.putawayReturn(ReturnPutawayRequest(code, placeCode)) })
    }

    override suspend fun missing(id: String): HuntResult<ReturnCardDto> = call { api.missing(id) }

    /** One document per parcel: the grading and the photos run through the *same* document. */
    private fun docKey(card: ReturnCardDto): String = "return:${card.id}"

    /** The outcome of a mutation: [ReturnSent.Done] with the card, [ReturnSent.Queued], or [ReturnSent.Failed] with the reason. */
    private fun sent(result: WmsResult): ReturnSent =
        when {
            // The order matters: a sent card is checked first, then the queued state, then the
            // three refusals carrying the server message. Anything else is Other without a
            // message.
            result is WmsResult.ReturnSent -> ReturnSent.Done(result.card)
            result.isQueued() -> ReturnSent.Queued
            result is WmsResult.Conflict -> ReturnSent.Failed(HuntFailure(HuntFailure.Kind.Refused, result.message))
            result is WmsResult.Error -> ReturnSent.Failed(HuntFailure(HuntFailure.Kind.Refused, result.message))
            result is WmsResult.Denied -> ReturnSent.Failed(HuntFailure(HuntFailure.Kind.Refused, result.message))
            else -> ReturnSent.Failed(HuntFailure(HuntFailure.Kind.Other))
        }

    private suspend fun <T> call(block: suspend () -> T): HuntResult<T> =
        apiCall(
            { HuntResult.Fail(failureOf(it)) },
            { HuntResult.Fail(HuntFailure(if (it is IOException) HuntFailure.Kind.Offline else HuntFailure.Kind.Other)) },
        ) { HuntResult.Ok(block()) }

    /**
     * The HTTP failure to a [HuntFailure]: 401 is the session, 502–504 the server being unavailable, the rest a refusal with
     * the server's detail.
     */
    private fun failureOf(f: HttpFailure): HuntFailure =
        when {
            // 401 maps to Session with no detail, whatever the body says.
            f.code == 401 -> HuntFailure(HuntFailure.Kind.Session)
            // The range is inclusive: 502, 503 and 504 are Unavailable, while 500 or 501 fall
            // through to a refusal with the server's detail.
            f.code in 502..504 -> HuntFailure(HuntFailure.Kind.Unavailable)
            else -> HuntFailure(HuntFailure.Kind.Refused, f.detail())
        }
}
