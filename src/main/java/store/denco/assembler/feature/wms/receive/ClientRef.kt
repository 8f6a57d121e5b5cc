/*
 * Client reference pairing a numeric company id with a name.
 */
package store.denco.assembler.feature.wms.receive

data class ClientRef(val companyId: Int, val name: String)
