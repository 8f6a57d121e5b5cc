package store.denco.assembler.feature.rozysk

/**
 * Screens with ids name their own target; Result, NoPlace, PlaceDone and Places are data objects
 * with no arguments.
 */
sealed interface RzScreen {
    /** Очередь розыска. */
    data object Queue : RzScreen
    /** Задача розыска по заказу. */
    data class Order(val orderId: String) : RzScreen
    /** Карточка позиции заказа. */
    data class Position(val orderId: String, val lineId: String) : RzScreen
    /** Сценарий поиска позиции. */
    data class Find(val orderId: String, val lineId: String) : RzScreen
    /** Позиция найдена. */
    data object Result : RzScreen
    /** Сообщение «Нет места». */
    data object NoPlace : RzScreen
    /** Место по ключу. */
    data class Place(val key: String) : RzScreen
    data object PlaceDone : RzScreen
    /** Список мест. */
    data object Places : RzScreen
}
