package store.denco.assembler.feature.wms.returns

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.data.wms.ReturnCandidateDto
import store.denco.assembler.data.wms.ReturnCardDto
import store.denco.assembler.data.wms.ReturnExtraDto
import store.denco.assembler.data.wms.ReturnGradeRequest
import store.denco.assembler.data.wms.ReturnScanDto
import store.denco.assembler.feature.wms.hunt.HuntFailure
import store.denco.assembler.feature.wms.hunt.HuntResult

/**
 * Drives the returns receiving flow: scan, grade, reasons, photos, put-away,
 * quarantine and label printing, all as one [ReturnsUi] state.
 */
class ReturnsViewModel @Inject constructor(
    internal val remote: ReturnsRemote,
) : ViewModel() {

    internal val _ui = MutableStateFlow(ReturnsUi())

    /** The UI state. */
    val ui: StateFlow<ReturnsUi> = _ui.asStateFlow()

    private var lastCode: String? = null
    private var scanGen = 0

    init {
        loadWarehouses()
        viewModelScope.launch {
            // Parked scans are replayed here whenever the state changes. pendingScan is cleared
            // before onScan runs, so the emission caused by that clear sees null and the scan is
            // not replayed twice.
            _ui.collect { s ->
                // A scan parked while busy is replayed once the machine is free.
                val parked = s.pendingScan
                if (!s.busy && parked != null) {
                    _ui.update { it.copy(pendingScan = null) }
                    onScan(parked)
                }
            }
        }
    }

    /** Label sent with each grade or defect call; defaults to the scan code. */
    internal var label: (card: ReturnCardDto) -> String = { it.scanCode }

    private fun loadWarehouses() {
        viewModelScope.launch {
            when (val r = remote.warehouses()) {
                is HuntResult.Ok -> _ui.update {
                    it.copy(failure = null, warehouses = r.value.options, warehouseId = r.value.chosen)
                }
                is HuntResult.Fail -> _ui.update { it.copy(failure = r.failure) }
            }
        }
    }

    fun chooseWarehouse(id: String) {
        // The remote is told first; the chosen id is stored even though the list is not reloaded.
        remote.chooseWarehouse(id)
        _ui.update { it.copy(warehouseId = id) }
    }

    // —— the scan, whichever mode ——————————————————————————————

    fun onScan(code: String) {
        // A blank code, or a scan before a warehouse is chosen, is dropped outright and is not
        // parked.
        if (code.isBlank() || _ui.value.warehouseId == null) return
        val s = _ui.value
        if (s.busy) {
            // While busy, the latest scan is parked; a newer one replaces it.
            _ui.update { it.copy(pendingScan = code) }
            return
        }
        when {
            // Scanning the same parcel again while its confirm card is open is ignored, so the
            // card and its loaded price stay put.
            s.step == ReturnsStep.Card && code == lastCode -> return
            s.step == ReturnsStep.Cell -> scanCell(code)
            s.step == ReturnsStep.Scan || s.step == ReturnsStep.Pick || s.step == ReturnsStep.Accepted ||
                s.step == ReturnsStep.Unidentified || s.step == ReturnsStep.Card || s.step == ReturnsStep.Dup ||
                s.step == ReturnsStep.Quarantine -> scan(code)
        }
    }

    /** One `scan` round-trip — every path converges here with a ReturnPick. */
    private fun scan(code: String, pick: ReturnPick = ReturnPick()) {
        lastCode = code
        val gen = ++scanGen
        // A new scan hides the last stream result and the stream total from the previous round.
        _ui.update { it.copy(busy = true, failure = null, streamLast = null, streamTotal = null) }
        viewModelScope.launch {
            val r = remote.scan(code, pick)
            // scan() and back() bump scanGen, so a result that returns after a newer scan or after
            // leaving the flow is dropped. It does not touch busy, which the newer scan owns.
            if (gen != scanGen) return@launch
            when (r) {
                is HuntResult.Ok -> applyScan(r.value)
                is HuntResult.Fail -> _ui.update { it.copy(busy = false, failure = r.failure) }
            }
        }
    }

    /** Retries the warehouse list if none is chosen, else the last scan. */
    fun retry() {
        _ui.update { it.copy(failure = null) }
        if (_ui.value.warehouseId == null) { loadWarehouses(); return }
        // A retry scans the code again with an empty ReturnPick, so a candidate chosen earlier is
        // not sent again.
        lastCode?.let { scan(it) }
    }

    private fun applyScan(r: ReturnScanDto) {
        val card = r.receipt
        when {
            r.kind == "ambiguous" -> _ui.update {
                // Only the first MAX_CANDIDATES (5) candidates are kept for the list.
                it.copy(step = ReturnsStep.Pick, busy = false, card = null, candidates = r.candidates.take(MAX_CANDIDATES))
            }
            r.kind == "unidentified" || card == null -> _ui.update {
                // The card may be non-null when the kind is "unidentified"; it is kept for
                // display. Every such answer adds one to the unidentified tally.
                it.copy(step = ReturnsStep.Unidentified, busy = false, card = card, unidentified = it.unidentified + 1)
            }
            // fresh() drops any grade, photos or cell left from an earlier parcel before the
            // duplicate is shown.
            RETURN_SETTLED.contains(card.status) -> _ui.update { fresh(it).copy(step = ReturnsStep.Dup, card = card) }
            // Stream mode accepts a found parcel as good without the confirm
            // card, unless NOT-GOOD is on or the parcel is not stream-acceptable.
            _ui.value.stream && !_ui.value.notGood && streamAccepts(card) -> streamAccept(card)
            else -> {
                _ui.update { fresh(it).copy(step = ReturnsStep.Card, card = card) }
                loadPrice(card)
            }
        }
    }

    private fun loadPrice(card: ReturnCardDto) {
        viewModelScope.launch {
            val r = remote.price(card)
            // Guard: a stale answer for someone else's card must not paint this one.
            if (r is HuntResult.Ok) _ui.update { if (it.card?.id == card.id) it.copy(price = r.value) else it }
        }
    }

    /** A tap from the ambiguous list — picks are capped, never long. */
    fun pick(c: ReturnCandidateDto) {
        val code = lastCode ?: return
        // This re-sends the original code with the chosen candidate's ids, so the server can
        // resolve the ambiguity.
        scan(code, ReturnPick(c.orderId, c.skuId, c.sellerReturnId))
    }

    /** Turns stream mode on with a fresh count, or finishes it. */
    fun toggleStream(on: Boolean) {
        _ui.update { if (on) it.copy(stream = true, streamCount = 0, streamTotal = null) else finished(it) }
    }

    /** Turns stream mode off, keeping the count as the stream total. */
    fun finishStream() = _ui.update { finished(it) }

    private fun finished(s: ReturnsUi) = s.copy(
        stream = false,
        streamLast = null,
        notGood = false,
        streamTotal = s.streamCount.takeIf { it > 0 },
    )

    /** Stream mode only: toggles whether scans go through the confirm card. */
    fun notGood() = _ui.update { if (it.stream) it.copy(notGood = !it.notGood) else it }

    /** Stream mode: grades the parcel good and prints its label when the
     *  server returns one. */
    private fun streamAccept(card: ReturnCardDto) {
        viewModelScope.launch {
            // busy stays set from scan() until this grade call answers, so scans arriving in the
            // meantime are parked.
            val req = store.denco.assembler.data.wms.ReturnGradeRequest(grade = "good")
            val name = label(card)
            when (val r = remote.grade(card, req, name)) {
                is ReturnSent.Failed -> _ui.update { fresh(it).copy(step = ReturnsStep.Card, card = card, failure = r.failure) }
                else -> {
                    // A Queued answer carries no card, so streamLast falls back to the scanned
                    // card and no label is printed.
                    val done = (r as? ReturnSent.Done)?.card
                    _ui.update {
                        it.copy(
                            step = ReturnsStep.Scan,
                            busy = false,
                            shiftCount = it.shiftCount + 1,
                            streamCount = it.streamCount + 1,
                            queued = r is ReturnSent.Queued,
                            streamLast = done ?: card,
                        )
                    }
                    done?.takeIf { it.shortCode != null }?.let { print(it, false) }
                }
            }
        }
    }

    // —— the confirm card ——————————————————————————————————————

    fun grade(grade: String) {
        val card = _ui.value.card ?: return
        if (_ui.value.busy) return
        // Any grade not listed here goes straight to Photos.
        val next = when (grade) {
            "defect" -> ReturnsStep.Reason
            "good" -> ReturnsStep.Summary
            "good_package" -> ReturnsStep.Extras
            else -> ReturnsStep.Photos
        }
        // The cell starts as the card's suggested location. It may be null, which blocks putHere()
        // until a cell is scanned.
        _ui.update {
            it.copy(
                step = next,
                failure = null,
                grade = grade,
                cellId = card.location?.id,
                cellCode = card.location?.code,
            )
        }
        // Defect reasons are loaded on first need.
        if (grade == "defect" && _ui.value.reasons.isEmpty()) loadReasons()
    }

    fun changeQty(delta: Int) {
        _ui.update {
            val card = it.card ?: return@update it
            // The quantity starts from the card's quantity and stays within 1..card.qty. For
            // example, with card.qty = 3, delta -1 gives 2, and delta +5 from 3 stays at 3.
            it.copy(qty = ((it.qty ?: card.qty) + delta).coerceIn(1, card.qty))
        }
    }

    fun toggleExtra(code: String) {
        _ui.update {
            // A newly ticked extra starts at a count of 1; ticking it again removes it.
            it.copy(extras = if (code in it.extras) it.extras - code else it.extras + (code to 1))
        }
    }

    fun changeExtra(code: String, delta: Int) {
        _ui.update {
            val n = it.extras[code] ?: return@update it
            val next = n + delta
            // Going below 1 unticks the extra, and the count is capped at 99. For example, 98 + 5
            // gives 99.
            if (next < 1) it.copy(extras = it.extras - code) else it.copy(extras = it.extras + (code to next.coerceAtMost(MAX_EXTRA_QTY)))
        }
    }

    /** Moves on only when some extra is ticked. */
    fun extrasNext() {
        _ui.update { if (it.extras.isNotEmpty()) it.copy(step = ReturnsStep.Photos, failure = null) else it }
    }

    private fun loadReasons() {
        viewModelScope.launch {
            when (val r = remote.reasons()) {
                is HuntResult.Ok -> _ui.update { it.copy(reasons = r.value) }
                is HuntResult.Fail -> _ui.update { it.copy(failure = HuntFailure(kind = HuntFailure.Kind.Offline)) }
            }
        }
    }

    fun reloadReasons() = loadReasons()

    private fun scanCell(code: String) {
        _ui.update { it.copy(busy = true, failure = null) }
        viewModelScope.launch {
            when (val r = remote.cell(code)) {
                is HuntResult.Ok -> _ui.update {
                    it.copy(busy = false, cellId = r.value.id, cellCode = r.value.code ?: code, placeCode = null)
                }
                // A refused lookup keeps the scanned code as the place and
                // leaves the decision to the put-away. Every other failure
                // is shown as is.
                is HuntResult.Fail -> if (r.failure.kind == HuntFailure.Kind.Refused) {
                    // cellId is null here. placeCode carries the raw scan, and request() sends it
                    // only when there is no cart.
                    _ui.update { it.copy(busy = false, cellId = null, cellCode = code, placeCode = code) }
                } else {
                    _ui.update { it.copy(busy = false, failure = r.failure) }
                }
            }
        }
    }

    // —— the actions ——————————————————————————————————————————

    /** Sends the grade, as a defect upload when there are photos or a defect video. */
    internal suspend fun send(s: ReturnsUi, card: ReturnCardDto, req: ReturnGradeRequest): ReturnSent {
        // The video goes with photos only for a defect grade. Photos alone still make this a
        // defect upload.
        val files = s.photos + listOfNotNull(if (s.grade != "defect") null else s.video)
        val name = label(card)
        if (files.isEmpty()) return remote.grade(card, req, name)
        return remote.defect(card, files, req, name)
    }

    internal fun request(
        s: ReturnsUi,
        grade: String,
        locationId: String? = null,
        cart: String? = null,
    ): ReturnGradeRequest {
        val extras = s.extras.map { (code, n) -> ReturnExtraDto(code, n) }
        // The full quantity is the server's default and is not sent.
        val qty = s.qty?.takeIf { it != s.card?.qty }
        return ReturnGradeRequest(
            grade = grade,
            locationId = locationId,
            extras = extras,
            cartCode = cart,
            qty = qty,
            placeCode = if (cart == null) s.placeCode else null,
        )
    }

    fun putHere() {
        val s = _ui.value
        val card = s.card ?: return
        val grade = s.grade ?: return
        // Put-away needs a cell code, either from the card, a scanned cell or a refused lookup.
        if (s.busy || s.cellCode == null) return
        _ui.update { it.copy(busy = true, failure = null) }
        viewModelScope.launch {
            // The request is built from the snapshot taken before busy was set, so edits made
            // while it is in flight are not sent.
            putHereBody(s, card, grade)
        }
    }

    internal fun accepted(s: ReturnsUi, r: ReturnSent, cell: String, cart: String? = null) {
        val done = (r as? ReturnSent.Done)?.card
        _ui.update {
            // fresh() clears the per-scan fields. The server's returned location, when present,
            // wins over the cell chosen here.
            fresh(it).copy(
                step = ReturnsStep.Accepted,
                queued = r is ReturnSent.Queued,
                shiftCount = it.shiftCount + 1,
                card = done ?: s.card,
                grade = s.grade,
                acceptedCell = done?.location?.code ?: cell,
                cartCode = cart ?: it.cartCode,
                cartCount = it.cartCount + if (cart == null) 0 else 1,
                acceptedCode = done?.shortCode,
                print = if (done?.shortCode != null) PrintState.Printing else PrintState.None,
            )
        }
        // A label is printed only when the server returned a card with a short code. A queued send
        // prints nothing.
        done?.takeIf { it.shortCode != null }?.let { print(it, false) }
    }

    private fun print(card: ReturnCardDto, reprint: Boolean) {
        viewModelScope.launch {
            val ok = remote.print(card, reprint) is HuntResult.Ok
            _ui.update {
                // A print result for a card that is no longer shown does not touch printState.
                if (it.card?.id == card.id) it.copy(print = if (ok) PrintState.Done else PrintState.Failed) else it
            }
        }
    }

    fun retryPrint() {
        val card = _ui.value.card ?: return
        // A reprint leaves printState as it is. A retry shows Printing again and sends as a first
        // print.
        _ui.update { it.copy(print = PrintState.Printing) }
        print(card, false)
    }

    fun reprint() {
        val card = _ui.value.card ?: return
        print(card, true)
    }

    fun toCart() {
        val s = _ui.value
        val card = s.card ?: return
        val grade = s.grade ?: return
        // A defect can only go to a cart once its photos are ready.
        if (s.busy || (grade == "defect" && !s.ready)) return
        _ui.update { it.copy(busy = true, failure = null) }
        // Without a cart code yet, toCartBody opens the warehouse's cart first.
        viewModelScope.launch { toCartBody(s, grade, card) }
    }

    fun placeNow() {
        // A defect goes to quarantine instead of a cell.
        if (_ui.value.grade == "defect") { quarantine(); return }
        _ui.update { it.copy(step = ReturnsStep.Cell, failure = null) }
    }

    /** Photos -> Summary, only once the photos are ready. */
    fun photosDone() {
        _ui.update {
            if (it.ready) it.copy(step = ReturnsStep.Summary, failure = null, photosFromSummary = false) else it
        }
    }

    /** Photos -> Summary with the photo list dropped, where photos are optional. */
    fun skipPhotos() {
        _ui.update {
            if (it.photosOptional) {
                it.copy(step = ReturnsStep.Summary, failure = null, photos = emptyList(), photosFromSummary = false)
            } else it
        }
    }

    /** Summary -> Photos for good grades, remembering the way back. */
    fun addPhotos() {
        _ui.update {
            if (it.grade in ReturnGrade.good) {
                it.copy(step = ReturnsStep.Photos, failure = null, photosFromSummary = true)
            } else it
        }
    }

    /** Closes the current cart and resets its count. */
    fun closeCart() {
        val code = _ui.value.cartCode ?: return
        viewModelScope.launch {
            when (val r = remote.closeCart(code)) {
                is HuntResult.Ok -> _ui.update { it.copy(failure = null, cartCode = null, cartCount = 0) }
                is HuntResult.Fail -> _ui.update { it.copy(failure = r.failure) }
            }
        }
    }

    /** Re-scans the last code for the next item. */
    fun nextItem() {
        val code = lastCode ?: return
        // While busy, the next item is dropped, not parked.
        if (!_ui.value.busy) scan(code)
    }

    /** dismissAccepted: tap the card, next scan without re-entering the mode. */
    fun dismissAccepted() {
        _ui.update { if (it.step == ReturnsStep.Accepted) it.copy(step = ReturnsStep.Scan) else it }
    }

    // —— reason / photos ——————————————————————————————————————

    fun chooseReason(code: String) = _ui.update {
        // The sub-reason is kept only for "mp_logistics"; any other reason clears it.
        it.copy(reason = code, sub = if (code == "mp_logistics") it.sub else null)
    }

    fun chooseSub(sub: String) = _ui.update { it.copy(sub = sub) }

    fun toPhotos() = _ui.update { if (it.reasonChosen) it.copy(step = ReturnsStep.Photos) else it }

    fun toggleChip(chip: String) {
        _ui.update { it.copy(chips = if (chip in it.chips) it.chips - chip else it.chips + chip) }
    }

    fun addPhoto(path: String) {
        // No more than 5 photos are kept; further ones are ignored.
        _ui.update { if (it.photos.size < 5) it.copy(photos = it.photos + path) else it }
    }

    fun addVideo(path: String) = _ui.update { it.copy(video = path) }

    /** Drops the last photo, or the video once no photos are left. */
    fun retake() = _ui.update {
        if (it.photos.isEmpty()) it.copy(video = null) else it.copy(photos = it.photos.dropLast(1))
    }

    fun cameraDenied() = _ui.update { it.copy(cameraDenied = true) }

    fun quarantine() {
        val s = _ui.value
        val card = s.card ?: return
        val grade = s.grade ?: return
        if (s.busy || !s.ready) return
        _ui.update { it.copy(busy = true, failure = null) }
        val req = request(s, grade).copy(defectReason = s.reason, comment = returnComment(s.sub, s.chips))
        viewModelScope.launch {
            // Quarantine always goes through the defect upload, with the video when there is one,
            // even if the file list is empty.
            val result = remote.defect(card, s.photos + listOfNotNull(s.video), req, label(card))
            when (result) {
                is ReturnSent.Failed -> _ui.update { it.copy(busy = false, failure = result.failure) }
                else -> {
                    val done = (result as? ReturnSent.Done)?.card
                    _ui.update {
                        it.copy(
                            step = ReturnsStep.Quarantine,
                            busy = false,
                            queued = result is ReturnSent.Queued,
                            shiftCount = it.shiftCount + 1,
                            defects = it.defects + 1,
                            card = done ?: card,
                        )
                    }
                    done?.takeIf { it.shortCode != null }?.let { print(it, false) }
                }
            }
        }
    }

    // —— nav ——————————————————————————————————————————————

    fun back() {
        _ui.update {
            when (it.step) {
                ReturnsStep.Cell -> it.copy(step = ReturnsStep.Summary, failure = null)
                ReturnsStep.Extras -> it.copy(step = ReturnsStep.Card, failure = null, extras = emptyMap())
                ReturnsStep.Summary -> it.copy(
                    step = if (it.grade != "good_package" && it.grade != "defect") ReturnsStep.Card else ReturnsStep.Photos,
                    failure = null,
                )
                ReturnsStep.Photos -> when (it.grade) {
                    "defect" -> it.copy(step = ReturnsStep.Reason)
                    "good_package" -> it.copy(
                        step = if (it.photosFromSummary) ReturnsStep.Summary else ReturnsStep.Extras,
                        photosFromSummary = false,
                    )
                    else -> it.copy(
                        step = if (it.photosFromSummary) ReturnsStep.Summary else ReturnsStep.Card,
                        photosFromSummary = false,
                    )
                }
                ReturnsStep.Reason -> it.copy(step = ReturnsStep.Card)
                // Anything else: back to scanning; an in-flight scan result is ignored.
                else -> { scanGen++; fresh(it).copy(step = ReturnsStep.Scan) }
            }
        }
    }

    /** Puts the item into the cell the card suggests. */
    fun putSuggested() {
        val card = _ui.value.card ?: return
        val loc = card.location ?: return
        _ui.update { it.copy(failure = null, cellId = loc.id, cellCode = loc.code, placeCode = null) }
        // putHere() reads _ui.value, so it sees the cell set just above.
        putHere()
    }

    fun cellAgain() = _ui.update {
        it.copy(failure = null, cellId = it.card?.location?.id, cellCode = it.card?.location?.code, placeCode = null)
    }

    fun showDupCard() = _ui.update { if (it.step == ReturnsStep.Dup) it.copy(dupShown = true) else it }

    fun exit() = _ui.update { it.copy(exit = true) }

    fun dismissFailure() = _ui.update { it.copy(failure = null) }

    /** The per-scan reset: keeps identity + the running tallies, drops the scan. */
    private fun fresh(s: ReturnsUi) = ReturnsUi(
        shiftCount = s.shiftCount,
        defects = s.defects,
        unidentified = s.unidentified,
        stream = s.stream,
        streamCount = s.streamCount,
        reasons = s.reasons,
        cameraDenied = s.cameraDenied,
        warehouses = s.warehouses,
        warehouseId = s.warehouseId,
        cartCode = s.cartCode,
        cartCount = s.cartCount,
        // A parked scan survives the reset.
        pendingScan = s.pendingScan,
    )

    private companion object {
        const val MAX_CANDIDATES = 5
        const val MAX_EXTRA_QTY = 99
    }
}
