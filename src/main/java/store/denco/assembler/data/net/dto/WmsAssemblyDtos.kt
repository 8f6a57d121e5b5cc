package store.denco.assembler.data.net.dto

/**
 * Группирует плоский список позиций в список заказов.
 * Ключ группировки — [AssemblyTaskDto.orderId], приведённый к числу.
 * Задачи без числового orderId пропускаются с возвратом счётчика.
 */
internal fun List<AssemblyTaskDto>.toOrders(): MappedTasks {
    var skipped = 0
    // orderId приходит строкой; группируем по его числовому значению
    val grouped = LinkedHashMap<Int, MutableList<AssemblyTaskDto>>()

    for (task in this) {
        // A null or non-numeric orderId, such as "A12", is counted in skipped and never throws.
        val oid = task.orderId?.toIntOrNull()
        if (oid == null) {
            skipped++
            continue
        }
        // LinkedHashMap keeps orders in first-seen order, so orderIds "12", "7", "12" yield order
        // 12 (two items) then order 7.
        grouped.getOrPut(oid) { mutableListOf() }.add(task)
    }

    val orders = grouped.map { (oid, items) ->
        val first = items.first()
        // Order-level fields come only from the group's first task. Differing values on later
        // tasks are ignored.
        OrderDto(
            oid,
            first.orderNumber,
            first.marketplaceName,
            first.sellerName,
            first.baseMarketplace,
            null,
            first.dateCreated,
            first.shipmentDate,
            first.shippingWarehouse,
            first.cityName,
            items.map { it.toProduct() },
            first.isCanceled,
            null,
            null,
        )
    }

    return MappedTasks(orders, skipped)
}

/** Маппинг одной строки задачи — OrderProductDto. */
private fun AssemblyTaskDto.toProduct() = OrderProductDto(
    orderProductId ?: 0,
    dencoArticle,
    source?.label,
    productName,
    isAssembled,
    isPacked,
    isDeparted,
    thumbUrl,
    null,
    source?.label,
    thumbUrl,
    quantity,
    barcode,
    needCrpt?.let { it != 0 },
    null,
    variant,
)
