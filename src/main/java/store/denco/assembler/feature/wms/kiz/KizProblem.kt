package store.denco.assembler.feature.wms.kiz

/** Что с записью на сервер. Отдельно от [KizVerdict] — тот про код, это — про связь. */
internal sealed interface KizProblem {
    /** Запись ушла на сервер, ответа ещё нет. */
    data object Sending : KizProblem

    /** Сервер принял. */
    data object Sent : KizProblem

    /** Не дошла. */
    data object Failed : KizProblem
}
