package store.denco.assembler.feature.wms.boxes

/**
 * Причина отказа применить изменение короба.
 */
sealed interface BoxReject {

    /** SKU не из поставки. */
    data object NotFromSupply : BoxReject

    /** Короб закрыт. */
    data object Locked : BoxReject

    /** Чужой короб. */
    data object ForeignBox : BoxReject

    /** Суммарно allocated больше planned. */
    data class Over(val planned: Int, val allocated: Int) : BoxReject

    /** Достигнут лимит SKU в коробе. */
    data class SkuLimit(val limit: Int) : BoxReject

    /** Достигнут лимит коробов. */
    data class BoxLimit(val limit: Int) : BoxReject
}
