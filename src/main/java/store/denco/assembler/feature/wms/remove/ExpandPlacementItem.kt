package store.denco.assembler.feature.wms.remove

import store.denco.assembler.data.wms.PlacementItemOut

/**
 * Binds one placement item; each call reads its inventoryItemId then and hands it to onExpand.
 */
private class ExpandPlacementItem(
    private val onExpand: (String) -> Unit,
    private val item: PlacementItemOut
) : () -> Unit {
    override fun invoke() {
        onExpand(item.inventoryItemId)
    }
}
