package store.denco.assembler.data.wms

import store.denco.assembler.data.net.dto.SuspectAnswerOut
import store.denco.assembler.data.net.dto.SuspectAnswerRequest

/** Submits a "found here" location scan. */
suspend fun WmsRepository.foundHere(request: FoundHereRequest): WmsResult =
    call({ wmsApi.foundHere(request) }) { WmsResult.FoundHereDone(it) }

/** Submits the answer for the suspect [suspectId]. */
suspend fun WmsRepository.answerSuspect(
    suspectId: String,
    request: SuspectAnswerRequest,
): WmsResult =
    call({ wmsApi.answerSuspect(suspectId, request) }) { WmsResult.SuspectAnswered(it) }
