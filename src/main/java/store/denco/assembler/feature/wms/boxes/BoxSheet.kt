/*
 * Enumerates the sheet kinds for box handling, including None.
 */
package store.denco.assembler.feature.wms.boxes

enum class BoxSheet { None, Stock, Qty, QtyN, More }
