/*
 * One location's loose-stock summary, copied field by field from each loose entry of the
 * awaiting-putaway page.
 */
package store.denco.assembler.feature.wms

data class CmLoose(val locationId: String, val code: String, val rows: Int, val qty: Int, val owners: Int)
