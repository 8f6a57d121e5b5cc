/*
 * Looks up the pallet row at a position and returns its key.
 */
package store.denco.assembler.feature.wms.receive

internal class PalletListKey(
    private val key: (PalletRow) -> Any,
    private val items: List<PalletRow>,
) : (Int) -> Any {
    override fun invoke(position: Int): Any = key(items[position])
}
