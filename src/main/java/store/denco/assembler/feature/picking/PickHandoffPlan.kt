package store.denco.assembler.feature.picking

/** One order on the hand-off sheet; [half] marks an order that leaves with only part of its lines. */
data class PickHandoffOrder(val label: String, val half: Boolean)

/** The hand-off sheet: orders that go to the packers now and orders that stay in the walk. */
data class PickHandoffPlan(
    val ready: List<PickHandoffOrder>,
    val staying: List<PickHandoffOrder>,
    val readyOrders: Int,
    val readyUnits: Int,
)

/**
 * Splits the cart by order: an order with a line among [PickingUiState.handoffLineIds] goes now
 * (half when some of its cart lines stay), the rest stay. Orders are shown by their marketplace or
 * external number when the list has one.
 */
fun pickHandoffPlan(state: PickingUiState): PickHandoffPlan {
    val going = state.handoffLineIds.toSet()
    val lines = state.rows.flatMap { it.lines }.associateBy { it.lineId }
    val byOrder = state.cartLines.groupBy { it.orderId }
    fun label(orderId: String, cart: List<PickCartLine>): String = cart.firstNotNullOfOrNull { c ->
        lines[c.lineId]?.let { it.marketplaceOrderId ?: it.orderExternalId }
    } ?: orderId
    val (now, stay) = byOrder.entries.partition { (_, cart) -> cart.any { it.lineId in going } }
    return PickHandoffPlan(
        ready = now.map { (id, cart) -> PickHandoffOrder(label(id, cart), cart.any { it.lineId !in going }) },
        staying = stay.map { (id, cart) -> PickHandoffOrder(label(id, cart), half = false) },
        readyOrders = now.size,
        readyUnits = state.cartLines.filter { it.lineId in going }.sumOf { it.units },
    )
}
