/*
 * Two closed cases for a code: Moved adds where and boxId, Unknown does not.
 */
package store.denco.assembler.feature.wms.clientstocktake

sealed interface StBoxAsk {
    data class Moved(val code: String, val where: String?, val boxId: String) : StBoxAsk
    data class Unknown(val code: String) : StBoxAsk
}
