/*
 * Serializable record of a required id and an optional number, which decodes as null when absent.
 */
package store.denco.assembler.feature.wms.inventory

import kotlinx.serialization.Serializable

@Serializable
data class SpotRef(
    val id: String,
    val number: String? = null,
)
