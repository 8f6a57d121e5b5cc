package store.denco.assembler.feature.wms.stocktake

import store.denco.assembler.data.wms.ClientOut

/** Owner prompt for a found [row]: the [clients] to choose from. */
data class FoundOwnerAsk(
    val row: StocktakeRow,
    val banner: WmsStocktakeViewModel.Banner,
    val clients: List<ClientOut>,
    /** Client preselected in the picker, if any. */
    val preselected: Int? = null,
    val failed: Boolean = false,
)
