package store.denco.assembler.feature.picking.place

/**
 * Состояние заказа в дереве подтверждения.
 */
enum class TreeOrderState {
    /**
     * Sorting or comparing by state follows this declared order, with Taken lowest.
     */
    Taken,

    Pending,

    /** Заказ уже закрыт другим. */
    ClosedByOther,
}
