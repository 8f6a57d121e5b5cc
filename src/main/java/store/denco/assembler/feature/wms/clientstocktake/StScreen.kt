package store.denco.assembler.feature.wms.clientstocktake

/** Экран: список задач → маршрут → ячейка (+ находилка) → отчёт завершения. */
sealed interface StScreen {
    /**
     * List is the starting screen: StUi defaults to it, with an empty StListState alongside.
     */
    data object List : StScreen
    data object Route : StScreen
    data object Cell : StScreen
    data object Find : StScreen
    /** [done] — завершение прошло, или показываем отчёт по уже закрытой задаче. */
    data class Finish(val done: Boolean) : StScreen
    /** Журнал правок задачи. [all] — все ячейки или только по тек. SKU. */
    data class Journal(val all: Boolean) : StScreen
}
