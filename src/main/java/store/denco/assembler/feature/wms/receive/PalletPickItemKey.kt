package store.denco.assembler.feature.wms.receive

/** Item key for the pallet pick sheet. */
class PalletPickItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Key comes from the item itself, so index must be within items.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
