package store.denco.assembler.feature.wms.clientstocktake

/** Состояние поиска: ошибка либо идущий запрос. */
data class StFindState(
    val failure: StFailure? = null,
    val loading: Boolean = false,
)
