package store.denco.assembler.feature.wms.boxes

import store.denco.assembler.data.wms.BoxCardSupply

/** Какую закупку открываем из входа: названную → единственную actionable → единственную вообще. */
fun pickSupply(supplies: List<BoxCardSupply>, number: String?): BoxCardSupply? =
    supplies.firstOrNull { number != null && it.mpSupplyNumber == number }
        ?: supplies.singleOrNull { it.shippedAt == null }
        ?: supplies.singleOrNull()
