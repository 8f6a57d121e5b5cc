/*
 * Serializable record of one inventory line, with counts, SKU, optional handling unit, hunt and
 * applied details; snake_case keys map via SerialName.
 */
package store.denco.assembler.feature.wms.inventory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be absent when decoding, but id and sku have no default, so
 * kotlinx.serialization rejects input that lacks them.
 */
@Serializable
data class SpotLine(
    val id: String,
    val state: String = "not_counted",
    val kind: String = "not_counted",
    val attempts: Int = 0,
    val counted: Int? = null,
    val expected: Int? = null,
    val diff: Int? = null,
    @SerialName("can_apply") val canApply: Boolean = false,
    val sku: SpotSku,
    @SerialName("handling_unit_id") val huId: String? = null,
    val hunt: SpotHunt? = null,
    val applied: SpotApplied? = null,
)
