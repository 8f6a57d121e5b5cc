package store.denco.assembler.feature.wms.clientstocktake

/**
 * Позиции, сгруппированные под своей коробкой; `box == null` — позиции без коробки.
 */
data class StGroup(val box: StBox?, val lines: List<StLine>)
