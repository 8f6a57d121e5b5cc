package store.denco.assembler.feature.wms.returns

import kotlinx.coroutines.flow.update

import store.denco.assembler.data.wms.ReturnCardDto
import store.denco.assembler.feature.wms.hunt.HuntFailure
import store.denco.assembler.feature.wms.hunt.HuntResult

/**
 * Bins the parcel into the active cart. Without a cached cart code a new cart is opened first; a defect
 * grade also carries the reason and the return comment. When the cart refuses the bin, the cached cart is dropped.
 */
internal suspend fun ReturnsViewModel.toCartBody(ui: ReturnsUi, grade: String, dto: ReturnCardDto) {
    // A cached cart code is reused without opening a cart. If opening fails, the busy flag is
    // cleared and nothing is sent.
    val cart = ui.cartCode ?: when (val r = remote.openCart()) {
        is HuntResult.Fail -> {
            _ui.update { it.copy(busy = false, failure = r.failure) }
            return
        }

        is HuntResult.Ok -> r.value.cartCode
    }
    val base = request(ui, grade, cart = cart)
    val defect = grade == "defect"
    // Only the defect grade adds reason and comment. Other grades send the base request unchanged.
    val req = if (defect) base.copy(defectReason = ui.reason, comment = returnComment(ui.sub, ui.chips)) else base
    val sent = send(ui, dto, req)
    when (val s = sent) {
        is ReturnSent.Done -> accepted(ui, s, cell = ui.cellCode.orEmpty(), cart = cart)
        ReturnSent.Queued -> accepted(ui, sent, cell = ui.cellCode.orEmpty(), cart = cart)
        is ReturnSent.Failed -> _ui.update {
            // A refusal that mentions the cart means it can no longer take parcels: forget it.
            val cartGone = s.failure.kind == HuntFailure.Kind.Refused && s.failure.detail?.contains("ележк") == true
            if (cartGone) {
                // With cartCode null, the next bin opens a new cart. The count is reset to zero
                // with it.
                it.copy(busy = false, failure = s.failure, cartCode = null, cartCount = 0)
            } else {
                it.copy(busy = false, failure = s.failure)
            }
        }
    }
}
