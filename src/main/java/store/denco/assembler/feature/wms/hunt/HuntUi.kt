/*
 * Holds an immutable snapshot of the hunt screen, which the view model replaces through copy on
 * every change. Its fields form three groups: searching (place, pallet, counting flags, wrong and
 * foreign notices), counting (typed digits, phase, server result, busy and offline flags, open
 * sheets) and found transfers. The step and qty values are derived on each read.
 */
package store.denco.assembler.feature.wms.hunt

import store.denco.assembler.data.wms.HuntCountOut
import store.denco.assembler.data.wms.HuntSummary
import store.denco.assembler.data.wms.HuntTask
import store.denco.assembler.data.wms.HuntTransfer

/**
 * Состояние экрана поиска.
 */
data class HuntUi(
    val screen: HuntScreen = HuntScreen.Entry,
    val loading: Boolean = true,
    val summary: HuntSummary? = null,
    val failure: HuntFailure? = null,

    // поиск
    val task: HuntTask? = null,
    val cellOk: Boolean = false,
    val palletOk: Boolean = false,
    val counting: Boolean = false,
    val wrong: HuntWrong? = null,
    val foreign: String? = null,

    // счет
    val digits: String = "",
    val phase: HuntPhase = HuntPhase.Input,
    val result: HuntCountOut? = null,
    val busy: Boolean = false,
    val offline: Boolean = false,
    val skipSheet: Boolean = false,
    val interrupt: HuntInterrupt? = null,

    // подбор
    val found: List<HuntTransfer> = emptyList(),
    val foundTask: HuntTask? = null,
    val foundQueue: Int = 0,

    val confirmed: String? = null,
    val unpaired: HuntUnpaired? = null,
    val checked: List<HuntChecked> = emptyList(),

    val exit: Boolean = false,
) {
    /**
     * Counting takes priority, so step is 3 even if cellOk is false. palletOk plays no part, so
     * cellOk=true with palletOk=true still gives 2.
     */
    val step: Int get() = when {
        counting -> 3
        cellOk -> 2
        else -> 1
    }
    /**
     * This is null while digits is empty, which keeps advance() from sending a count.
     */
    val qty: Int? get() = digits.toIntOrNull()
}
