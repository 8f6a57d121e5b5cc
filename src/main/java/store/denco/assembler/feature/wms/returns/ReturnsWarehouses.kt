package store.denco.assembler.feature.wms.returns

import store.denco.assembler.feature.wms.WarehouseOption

/** Warehouse options plus the chosen id, or null when none is chosen. */
class ReturnsWarehouses(
    val options: List<WarehouseOption>,
    val chosen: String?,
)
