/*
 * Pairs each box-scan outcome with a tone list and a vibration array, so one constant carries all
 * of the feedback.
 */
package store.denco.assembler.feature.wms.receive

import store.denco.assembler.data.scan.ToneCmd

/** Отклик на скан коробки: тоны [tones] и паттерн вибрации [vibration]. */
enum class BoxFeel(val tones: List<ToneCmd>, val vibration: LongArray) {
    WRITTEN(listOf(ToneCmd(24, 80)), longArrayOf(0, 40)),

    /**
     * Uses the same tone as WRITTEN, so only the longer vibration array sets a pallet apart.
     */
    WRITTEN_PALLET(listOf(ToneCmd(24, 80)), longArrayOf(0, 40, 80, 40)),

    REPEAT(listOf(ToneCmd(24, 60), ToneCmd(98, 60), ToneCmd(24, 60)), longArrayOf(0, 40, 80, 40)),

    SWAP(listOf(ToneCmd(55, 350)), longArrayOf(0, 40, 80, 40)),

    /**
     * Differs from SWAP only in the third ToneCmd argument and its longer vibration.
     */
    DECISION(listOf(ToneCmd(55, 350, true)), longArrayOf(0, 60, 80, 60, 80, 60)),

    FOREIGN(
        listOf(ToneCmd(56, 120), ToneCmd(57, 120)),
        longArrayOf(0, 200),
    ),

    DONE(listOf(ToneCmd(93, 300, true)), longArrayOf(0, 40)),
}
