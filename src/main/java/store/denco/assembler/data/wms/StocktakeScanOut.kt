/*
 * Holds the outcome of a stocktake scan as a serializable data class; because every property has a
 * default, absent keys decode to those defaults instead of failing.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps snake_case keys such as sku_id and duplicate_of onto the camelCase properties.
 */
@Serializable
data class StocktakeScanOut(
    val verdict: String = "unknown",
    val counted: Boolean = false,
    val qty: Int = 0,
    @SerialName("sku_id") val skuId: String? = null,
    val cis: String? = null,
    val replayed: Boolean = false,
    @SerialName("duplicate_of") val duplicateOf: StocktakeDuplicateOf? = null,
    @SerialName("cell_counted") val cellCounted: Int? = null,
    @SerialName("cell_expected") val cellExpected: Int? = null,
    @SerialName("linked_scan_id") val linkedScanId: String? = null,
    @SerialName("listed_cells") val listedCells: List<String> = emptyList(),
    @SerialName("handling_unit_id") val handlingUnitId: String? = null,
)
