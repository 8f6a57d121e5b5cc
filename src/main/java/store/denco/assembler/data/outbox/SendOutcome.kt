package store.denco.assembler.data.outbox

/** Итог одной отправки. */
enum class SendOutcome {
    /** Отправлено. */
    Done,

    /** Повторить отправку позже. */
    Retry,

    /** Требует внимания. */
    Attention,
}
