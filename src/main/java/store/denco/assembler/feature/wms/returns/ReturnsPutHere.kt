package store.denco.assembler.feature.wms.returns

import kotlinx.coroutines.flow.update

import store.denco.assembler.data.wms.ReturnCardDto

/** Accepts the parcel in place; a chosen cell is sent only when it differs from the card's current location. */
internal suspend fun ReturnsViewModel.putHereBody(ui: ReturnsUi, dto: ReturnCardDto, grade: String) {
    // Picking the card's current location counts as no choice, so the request then carries a null
    // cell id.
    val chosen = if (ui.cellId != null && ui.cellId != dto.location?.id) ui.cellId else null
    val req = request(s = ui, grade = grade, locationId = chosen)
    val sent = send(ui, dto, req)
    when (val s = sent) {
        is ReturnSent.Done -> accepted(ui, s, cell = ui.cellCode.orEmpty())
        // A queued send is accepted like a completed one, with the same cell code.
        ReturnSent.Queued -> accepted(ui, sent, cell = ui.cellCode.orEmpty())
        is ReturnSent.Failed -> _ui.update { it.copy(busy = false, failure = s.failure) }
    }
}
