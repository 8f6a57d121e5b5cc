package store.denco.assembler.feature.wms.clientstocktake

// Кто сейчас занимает ячейку.
data class StBusyBy(val id: Int?, val name: String?, val at: String?)
