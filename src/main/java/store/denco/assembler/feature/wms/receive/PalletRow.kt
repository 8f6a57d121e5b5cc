package store.denco.assembler.feature.wms.receive

/**
 * Строка короба в составе паллеты: код, количество, порядковый номер [n] (может
 * отсутствовать) и отметка своего короба [mine].
 */
internal data class PalletRow(val code: String, val qty: Int, val n: Int?, val mine: PalletMine?)
