/*
 * Selects the placement flow that withMode and afterCommit branch on.
 */
package store.denco.assembler.feature.wms.stock

enum class PlacementMode { SHELF, CONTAINER, MOVE_UNIT }
