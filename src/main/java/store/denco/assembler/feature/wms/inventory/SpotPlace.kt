/*
 * Serializable record of a required id and an optional code, which decodes as null when absent.
 */
package store.denco.assembler.feature.wms.inventory

import kotlinx.serialization.Serializable

@Serializable
data class SpotPlace(
    val id: String,
    val code: String? = null,
)
