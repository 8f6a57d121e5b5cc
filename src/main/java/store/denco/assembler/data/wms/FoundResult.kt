/*
 * Serializable record of a found item: its SKU, quantities and moves, with absent fields
 * defaulting to null, zero or empty.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON key already_here maps to alreadyHere; moved has no backing field, so it is derived and
 * never serialized.
 */
@Serializable
data class FoundResult(
    val id: String? = null,
    val number: String? = null,
    val sku: FoundSku? = null,
    val qty: Int = 0,
    /** Перемещения, каждое со своим qty. */
    val moves: List<FoundMove> = emptyList(),
    val found: Int = 0,
    @SerialName("already_here") val alreadyHere: Int = 0,
) {
    /** Сумма qty по moves. */
    val moved: Int get() = moves.sumOf { it.qty }
}
