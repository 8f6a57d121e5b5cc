/*
 * Sealed set of two singleton views, so a when over it is exhaustive.
 */
package store.denco.assembler.feature.wms.remove

sealed interface RemoveView {
    data object Lying : RemoveView
    data object Packs : RemoveView
}
