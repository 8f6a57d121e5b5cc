/*
 * Four status tones; their ordinals follow the declared order, Idle first.
 */
package store.denco.assembler.feature.wms.remove

enum class RemoveTone {
    Idle,
    Success,
    Attention,
    Error,
}
