package store.denco.assembler.feature.picking.place

import store.denco.assembler.data.net.dto.PlaceSuspectDto

/** A processed suspect card: identity (from the server) + local UI state. */
data class SuspectQ(val dto: PlaceSuspectDto, val codes: Set<String> = emptySet(), val stage: SuspectStage = SuspectStage.Ask()) {

    /**
     * Read from the dto each time, so copies with new codes or stage keep it.
     */
    val id: String get() = dto.suspectId
}
