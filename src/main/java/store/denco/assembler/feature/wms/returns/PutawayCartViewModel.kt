package store.denco.assembler.feature.wms.returns

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.data.wms.ReturnCardDto
import store.denco.assembler.feature.wms.hunt.HuntFailure
import store.denco.assembler.feature.wms.hunt.HuntResult
import store.denco.assembler.feature.wms.receive.isoNow

class PutawayCartViewModel @Inject constructor(
    private val remote: ReturnsRemote,
) : ViewModel() {

    private val _ui = MutableStateFlow(PutawayUi())
    val ui: StateFlow<PutawayUi> = _ui.asStateFlow()

    /// Label sent with a putaway: the short code, else the scan code.
    internal var label: (ReturnCardDto) -> String = { it.shortCode ?: it.scanCode }

    init {
        load()
        /// A scan parked while busy is replayed once the screen is idle.
        viewModelScope.launch {
            // Each state change is seen here. The parked scan is cleared before replay so it runs
            // only once. If the replay itself finds the screen busy, it parks again.
            _ui.collect { state ->
                val parked = state.pendingScan
                if (parked != null && !state.busy) {
                    _ui.update { it.copy(pendingScan = null) }
                    onScan(parked)
                }
            }
        }
    }

    fun load() {
        viewModelScope.launch {
            when (val result = remote.warehouses()) {
                is HuntResult.Ok -> {
                    val warehouses = result.value
                    _ui.update { it.copy(failure = null, warehouses = warehouses.options, warehouseId = warehouses.chosen) }
                    // Without a chosen warehouse, no carts are loaded until chooseWarehouse is
                    // called.
                    if (warehouses.chosen != null) loadCarts()
                }
                is HuntResult.Fail -> _ui.update { it.copy(loaded = true, failure = result.failure) }
            }
        }
    }

    fun chooseWarehouse(id: String) {
        remote.chooseWarehouse(id)
        _ui.update { it.copy(warehouseId = id) }
        loadCarts()
    }

    fun loadCarts() {
        _ui.update { it.copy(busy = true, failure = null) }
        viewModelScope.launch {
            when (val result = remote.carts()) {
                is HuntResult.Ok -> {
                    val carts = result.value
                    // A reload drops the open cart and card. With exactly one cart, it is opened
                    // at once.
                    _ui.update { it.copy(loaded = true, busy = false, carts = carts, step = PutawayStep.Carts, cart = null, current = null) }
                    /// A single cart opens straight away.
                    carts.singleOrNull()?.let { openCart(it.cartCode) }
                }
                is HuntResult.Fail -> _ui.update { it.copy(loaded = true, busy = false, failure = result.failure) }
            }
        }
    }

    fun openCart(code: String) {
        _ui.update { it.copy(busy = true, failure = null) }
        viewModelScope.launch {
            when (val result = remote.cart(code)) {
                is HuntResult.Ok -> {
                    val detail = result.value
                    /// Everything filed already -> go straight to the
                    /// all-filed screen instead of a 0/0 board.
                    val allDone = detail.pending == 0 && detail.missing == 0 && detail.done > 0
                    _ui.update {
                        it.copy(
                            busy = false, cart = detail, queued = emptySet(),
                            step = if (allDone) PutawayStep.End else PutawayStep.Cart,
                        )
                    }
                }
                is HuntResult.Fail ->
                    _ui.update { it.copy(busy = false, failure = result.failure) }
            }
        }
    }

    /// Scans arriving while busy are parked, not dropped.
    fun onScan(code: String) {
        val s = _ui.value
        // Blank codes, and any scan before a warehouse is chosen, are dropped and never parked.
        if (code.isBlank() || s.warehouseId == null) return
        if (s.busy) {
            // Only one scan is kept. A later scan while busy replaces the earlier parked one.
            _ui.update { it.copy(pendingScan = code) }
            return
        }
        when {
            /// At the cell a non-sticker code is the shelf's.
            s.step == PutawayStep.One && !isReturnSticker(code) ->
                placeScanned(code.trim())
            else -> sticker(code.trim())
        }
    }

    /// A sticker from this cart is picked locally; anything else is looked
    /// up on the server.
    private fun sticker(code: String) {
        // The local match compares the upper-cased code with shortCode. The server lookup still
        // gets the code as trimmed, with its casing unchanged.
        val normalized = code.uppercase()
        _ui.value.cart?.items?.firstOrNull { it.shortCode == normalized }?.let {
            // pick() ignores cards already queued, so a re-scan of a queued sticker changes
            // nothing and skips the server.
            pick(it); return
        }
        _ui.update { it.copy(busy = true, failure = null, refusedCode = null, already = null) }
        viewModelScope.launch {
            when (val result = remote.lookup(code)) {
                is HuntResult.Ok -> _ui.update { state ->
                    val card = result.value
                    when {
                        /// Already put away: a note, never a re-putaway.
                        card.status !in setOf("in_cart", "missing") ->
                            state.copy(busy = false, already = card)
                        /// On another cart: ask instead of silently following.
                        state.cart != null && card.cartCode != null &&
                            card.cartCode != state.cart.cartCode ->
                            state.copy(busy = false, foreign = card)
                        else ->
                            state.copy(busy = false, step = PutawayStep.One, current = card)
                    }
                }
                is HuntResult.Fail ->
                    if (result.failure.kind == HuntFailure.Kind.Refused) {
                        // A refused lookup is a note showing the code, not an error banner.
                        _ui.update { it.copy(busy = false, refusedCode = code) }
                    } else {
                        _ui.update { it.copy(busy = false, failure = result.failure) }
                    }
            }
        }
    }

    /// From the cart board: straight to the cell.
    fun pick(card: ReturnCardDto) {
        _ui.update {
            when {
                // A queued card is left as is. It cannot be reopened at the cell.
                it.queued.contains(card.id) -> it
                card.status in setOf("in_cart", "missing") ->
                    it.copy(current = card, step = PutawayStep.One, failure = null, already = null, refusedCode = null)
                /// Stocked already is a note, never the cell screen.
                else -> it.copy(already = card)
            }
        }
    }

    /// At the cell a SCANNED code is the shelf's — trust only when it
    /// matches the suggested address; anything else is asked.
    private fun placeScanned(code: String) {
        val suggested = _ui.value.suggested
        // Case is ignored, so "a-01" matches "A-01". With no suggested address, any scanned code
        // is taken as the address.
        if (suggested != null && !suggested.equals(code, ignoreCase = true)) {
            _ui.update { it.copy(mismatch = code) }
            return
        }
        put(code)
    }

    /// Went by the screen instead: the system's own advice is the address.
    fun putHere() = put(null)

    /// Resolve a mismatch either way.
    fun confirmMismatch() {
        // The code is read before the mismatch is cleared. Without a mismatch there is nothing to
        // confirm.
        val code = _ui.value.mismatch ?: return
        _ui.update { it.copy(mismatch = null) }
        put(code)
    }

    fun dismissMismatch() = _ui.update { it.copy(mismatch = null) }

    private fun put(locationCode: String?) {
        val card = _ui.value.current ?: return
        val shortCode = card.shortCode
        // A put needs a short code and an idle screen. A null location is allowed only when a
        // suggested address exists for the server to use.
        if (_ui.value.busy || shortCode == null || (locationCode == null && _ui.value.suggested == null)) return
        _ui.update { it.copy(busy = true, failure = null) }
        viewModelScope.launch {
            // The label is computed per card when sending.
            when (val result = remote.putaway(shortCode, locationCode, (label)(card))) {
                is ReturnSent.Done -> replace(
                    result.card ?: card.copy(status = "stocked", putAwayAt = isoNow()),
                    PutawayStep.Cart,
                    /// Marked as mine like any own put.
                    mine = true,
                )
                /// Queued for later sending: out of the pending count, into
                /// the own list, straight back to the board.
                ReturnSent.Queued -> _ui.update { state ->
                    val queued = state.queued + card.id
                    // The queued card is already in the queued set here. Example: 3 pending with 2
                    // queued leaves 1, so the board stays on Cart.
                    val pending = state.pending.count { it.id !in queued }
                    state.copy(
                        busy = false, queued = queued, mine = state.mine + card.id,
                        current = null,
                        step = if (pending <= 0 && state.missing.isEmpty()) PutawayStep.End
                        else PutawayStep.Cart,
                    )
                }
                is ReturnSent.Failed ->
                    _ui.update { it.copy(busy = false, failure = result.failure) }
            }
        }
    }

    fun putSuggested() = put(_ui.value.suggested)

    fun again() = _ui.update { it.copy(failure = null, mismatch = null) }

    private fun replace(card: ReturnCardDto, nextStep: PutawayStep, mine: Boolean = false) =
        _ui.update { st ->
            val cart = st.cart ?: return@update st.copy(busy = false, current = null, step = PutawayStep.Carts)
            val items = cart.items.map { if (it.id == card.id) card else it }
            /// Queued cards are already out of the server's pending count:
            /// without subtracting them the board lands on Cart when only
            /// PARKED lines remain and the End screen never shows.
            val remaining = items.count { it.status == "in_cart" && it.id !in st.queued }
            // Marking a card missing never jumps to End, even when nothing else is pending.
            val allDone = card.status != "missing" && remaining <= 0
            st.copy(
                busy = false,
                current = null,
                showMissing = false,
                mine = if (mine) st.mine + card.id else st.mine,
                step = if (allDone) PutawayStep.End else nextStep,
                cart = cart.copy(
                    items = items,
                    pending = items.count { c -> c.status == "in_cart" },
                    missing = items.count { c -> c.status == "missing" },
                    done = items.count { c -> c.putAwayAt != null && c.status != "in_cart" && c.status != "missing" },
                ),
            )
        }

    fun askMissing() = _ui.update { if (it.current != null) it.copy(showMissing = true) else it }
    /**
     * When opened from the board via askMissingFirst, the borrowed card is released. At the cell
     * the card stays.
     */
    fun dismissMissing() = _ui.update { it.copy(showMissing = false, current = if (it.step == PutawayStep.Cart) null else it.current) }

    /// Opens the missing confirmation for the first pending card not yet queued.
    fun askMissingFirst() = _ui.update { state ->
        val first = state.pending.firstOrNull { it.id !in state.queued }
        if (first == null) state else state.copy(current = first, showMissing = true)
    }

    fun confirmMissing() {
        val card = _ui.value.current ?: return
        // The busy check stops a second missing report while one is in flight.
        if (_ui.value.busy) return
        _ui.update { it.copy(busy = true, failure = null, showMissing = false) }
        viewModelScope.launch {
            when (val result = remote.missing(card.id)) {
                is HuntResult.Ok -> replace(result.value, PutawayStep.Cart)
                is HuntResult.Fail -> _ui.update { it.copy(busy = false, failure = result.failure) }
            }
        }
    }

    /// A card from another cart, once confirmed, steps into the address screen.
    fun confirmForeign() {
        _ui.update { state ->
            state.foreign?.let { state.copy(step = PutawayStep.One, current = it, foreign = null) }
                ?: state
        }
    }

    fun dismissForeign() = _ui.update { it.copy(foreign = null) }

    /// Clears the refused-code and already-stocked notes.
    fun dismissNote() = _ui.update { it.copy(refusedCode = null, already = null) }
    fun toggleDone() = _ui.update { it.copy(showDone = !it.showDone) }
    fun dismissFailure() = _ui.update { it.copy(failure = null) }
    fun askClose() = _ui.update {
        when {
            it.cart == null -> it
            // With nothing remaining, closing skips the confirmation.
            it.remaining == 0 -> it.copy(step = PutawayStep.End)
            else -> it.copy(askingClose = true)
        }
    }
    fun confirmClose() = _ui.update { it.copy(askingClose = false, step = PutawayStep.End) }
    fun dismissClose() = _ui.update { it.copy(askingClose = false) }

    fun reprint() {
        _ui.value.already?.let(::printSticker)
    }

    /// A print failure ends as a banner.
    fun printSticker(card: ReturnCardDto) {
        viewModelScope.launch {
            if (remote.print(card, true) is HuntResult.Fail) {
                // Any print failure shows as Unavailable, whatever the cause.
                _ui.update { it.copy(failure = HuntFailure(HuntFailure.Kind.Unavailable)) }
            }
        }
    }

    fun retry() {
        if (_ui.value.warehouseId == null) return load()
        // At the cell only the banner is cleared, so the card and its address stay.
        if (_ui.value.step == PutawayStep.One) return dismissFailure()
        val cart = _ui.value.cart
        if (cart != null) openCart(cart.cartCode) else loadCarts()
    }

    /// Cell -> the stock's cart; cart -> board; cart-of-one -> out.
    fun back() = _ui.update { state ->
        when (state.step) {
            PutawayStep.One -> state.copy(step = PutawayStep.Cart, current = null, failure = null, mismatch = null)
            PutawayStep.Cart, PutawayStep.End ->
                if (state.carts.size <= 1) state.copy(exiting = true)
                else state.copy(step = PutawayStep.Carts, cart = null, failure = null)
            PutawayStep.Carts -> state.copy(exiting = true)
        }
    }

    fun exit() = _ui.update { it.copy(exiting = true) }
}
