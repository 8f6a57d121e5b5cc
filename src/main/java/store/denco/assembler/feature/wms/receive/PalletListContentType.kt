/*
 * Returns the content type of the pallet row at a given list position.
 */
package store.denco.assembler.feature.wms.receive

internal class PalletListContentType(
    private val contentType: (PalletRow) -> Any?,
    private val items: List<PalletRow>,
) : (Int) -> Any? {
    override fun invoke(position: Int): Any? = contentType(items[position])
}
