/*
 * Serializable client record: the JSON key company_id maps to companyId and is required, while inn
 * may be omitted and then defaults to null.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ClientOut(
    @SerialName("company_id") val companyId: Int,
    val name: String,
    val inn: String? = null,
)
