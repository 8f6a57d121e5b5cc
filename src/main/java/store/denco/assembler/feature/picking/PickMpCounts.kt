package store.denco.assembler.feature.picking

/**
 * Состояние счётчиков остановок по маркетплейсам для экрана комплектации.
 *
 *  - [Loading] — запрос ещё не отработал;
 *  - [Loaded] — счётчики подтянуты по коду маркетплейса;
 *  - [Failed] — запрос фильтров не дал результата.
 */
sealed interface PickMpCounts {
    /** Запрос фильтров ещё выполняется. */
    data object Loading : PickMpCounts

    /** Счётчики подтянуты: [stops] — остановки по коду маркетплейса. */
    data class Loaded(val stops: Map<String, Int>) : PickMpCounts

    /** Фильтры не получены — счётчиков нет. */
    data object Failed : PickMpCounts
}
