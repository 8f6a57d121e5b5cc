/*
 * Forwards an inventory adjustment request and reason code to the view model's repository and
 * returns its result.
 */
package store.denco.assembler.feature.wms.receive

import store.denco.assembler.data.wms.InventoryAdjustRequest
import store.denco.assembler.data.wms.WmsResult

internal suspend fun putAdjustInventory(
    viewModel: ReceiveWorkViewModel,
    request: InventoryAdjustRequest,
    reasonCode: String,
): WmsResult = viewModel.repository.adjustInventory(
    request,
    reasonCode,
)
