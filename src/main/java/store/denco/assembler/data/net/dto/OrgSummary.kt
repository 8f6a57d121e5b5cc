/*
 * Summary of an organization; orgId and orgType are read from the snake_case JSON keys org_id and
 * org_type.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so a key missing from the JSON decodes as null instead of failing.
 */
@Serializable
data class OrgSummary(
    @SerialName("org_id") val orgId: Int? = null,
    val name: String? = null,
    val slug: String? = null,
    @SerialName("org_type") val orgType: String? = null,
)
