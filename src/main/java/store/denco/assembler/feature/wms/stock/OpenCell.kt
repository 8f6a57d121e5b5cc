/*
 * Pairs a location code with a SKU code, built by afterCommit.
 */
package store.denco.assembler.feature.wms.stock

data class OpenCell(val locationCode: String, val skuCode: String)
