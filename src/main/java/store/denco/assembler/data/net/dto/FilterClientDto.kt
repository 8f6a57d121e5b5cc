/*
 * Decodes one client entry with kotlinx.serialization; missing inn, stops or units fields become
 * null rather than zero.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FilterClientDto(
    @SerialName("company_id") val companyId: Int,
    val name: String,
    val inn: String? = null,
    val stops: Int? = null,
    val units: Int? = null,
)
