package store.denco.assembler.feature.picking.place

/** Metadata line of a row card: the article and the barcode split into head and tail. */
internal data class RowMetaText(val article: String, val barcodeHead: String, val barcodeTail: String) {
    /**
     * Only the tail decides presence; the head may be empty.
     */
    val hasBarcode: Boolean get() = barcodeTail.isNotEmpty()
}
