/*
 * Holds one warehouse choice's id, name and code, compared by value.
 */
package store.denco.assembler.feature.wms

data class WarehouseOption(val id: String, val name: String, val code: String)
