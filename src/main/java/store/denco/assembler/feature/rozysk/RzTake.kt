package store.denco.assembler.feature.rozysk

/** Взятие строки: сколько отметили и с какого баркода. */
data class RzTake(val qty: Int, val barcode: String?)
