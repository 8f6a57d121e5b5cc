package store.denco.assembler.feature.wms.inventory

import kotlinx.serialization.Serializable

/**
 * Ревизия-«охота»: `id`, `number`, `status`, `outcome`.
 */
@Serializable
data class SpotHunt(
    val id: String,
    val number: String? = null,
    val status: String = "",
    val outcome: String? = null,
)
