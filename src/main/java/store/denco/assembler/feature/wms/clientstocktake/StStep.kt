package store.denco.assembler.feature.wms.clientstocktake

/**
 * Of these steps, only Loose records items without a hu_id.
 */
enum class StStep {
    /** Сканировать тару ячейки (контрольный шаг). */
    PickTare,
    /** Поставить пустую тару под высыпку. */
    Tare,
    /** Сканировать эту же тару для закрытия с весом (без неё вес = тара). */
    TareDone,
    /** Сканировать SKU и вводить вес — россыпь (hu_id = null). */
    Loose,
}
