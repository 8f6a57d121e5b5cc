/*
 * Holds a stock owner's optional company id and display label.
 */
package store.denco.assembler.feature.wms

data class StockOwner(val companyId: Int? = null, val label: String? = null)
