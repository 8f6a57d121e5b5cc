/*
 * Three outcomes a return send can end in; each case carries only the data it needs.
 */
package store.denco.assembler.feature.wms.returns

import store.denco.assembler.data.wms.ReturnCardDto
import store.denco.assembler.feature.wms.hunt.HuntFailure

/** İade gönderme sonucu. */
sealed interface ReturnSent {
    /**
     * The card is nullable, so a completed send may carry no card.
     */
    data class Done(val card: ReturnCardDto?) : ReturnSent
    data object Queued : ReturnSent
    data class Failed(val failure: HuntFailure) : ReturnSent
}
