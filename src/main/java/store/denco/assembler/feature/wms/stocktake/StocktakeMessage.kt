/*
 * Holds one stocktake message: its text plus optional detail and action strings.
 */
package store.denco.assembler.feature.wms.stocktake

data class StocktakeMessage(
    val text: String,
    val detail: String? = null,
    val action: String? = null,
)
