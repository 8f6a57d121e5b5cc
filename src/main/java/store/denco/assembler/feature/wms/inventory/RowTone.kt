/*
 * Tones a row can take; CountScreenItems4 always passes None.
 */
package store.denco.assembler.feature.wms.inventory

enum class RowTone {
    None,
    Ok,
    Short,
    Surplus,
    Applied,
}
