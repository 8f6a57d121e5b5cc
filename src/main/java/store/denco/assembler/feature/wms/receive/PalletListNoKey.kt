/*
 * Content-type function that returns null for every pallet row.
 */
package store.denco.assembler.feature.wms.receive

internal object PalletListNoKey : (PalletRow) -> Any? {
    override fun invoke(item: PalletRow): Any? = null
}
