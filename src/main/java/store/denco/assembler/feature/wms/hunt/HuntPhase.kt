/*
 * Named phases of the hunter flow, with no behaviour attached.
 */
package store.denco.assembler.feature.wms.hunt

enum class HuntPhase {
    Input,
    Recount,
    Accepted,
    Queued,
}
