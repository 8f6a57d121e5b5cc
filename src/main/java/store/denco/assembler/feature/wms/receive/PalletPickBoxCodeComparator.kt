package store.denco.assembler.feature.wms.receive

import store.denco.assembler.data.wms.ReceiptBoxOut

/**
 * Orders pallets numerically by box code; a code that is not a number
 * compares as Int.MAX_VALUE, so it sorts last.
 */
class PalletPickBoxCodeComparator : Comparator<ReceiptBoxOut> {
    /**
     * Negative codes sort first; non-numeric codes tie with each other and with "2147483647", so a
     * stable sort keeps their input order.
     */
    override fun compare(a: ReceiptBoxOut, b: ReceiptBoxOut): Int =
        (a.boxCode.toIntOrNull() ?: Int.MAX_VALUE)
            .compareTo(b.boxCode.toIntOrNull() ?: Int.MAX_VALUE)
}
