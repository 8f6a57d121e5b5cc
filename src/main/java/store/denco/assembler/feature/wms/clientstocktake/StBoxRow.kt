/*
 * Per-SKU expected and counted quantities, one entry in StBox.rows.
 */
package store.denco.assembler.feature.wms.clientstocktake

data class StBoxRow(
    val skuId: String,
    val expected: Int,
    val counted: Int
)
