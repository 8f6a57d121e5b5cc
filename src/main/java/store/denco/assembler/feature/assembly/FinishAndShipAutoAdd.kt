package store.denco.assembler.feature.assembly

import kotlinx.coroutines.CoroutineScope

import store.denco.assembler.data.supplies.SuppliesRepository

/** Автодобавление заказа [orderId] в поставку после finish-and-ship. */
internal fun finishAndShipAutoAdd(
    suppliesRepository: SuppliesRepository,
    orderId: Int,
): suspend CoroutineScope.() -> Unit = { suppliesRepository.autoAddOrder(orderId) }
