package store.denco.assembler.feature.supplies

/** Фазы экрана закрытия поставок. */
enum class SuppliesPhase {
    /** Выбор маркетплейса. */
    Picking,

    /** Идёт закрытие поставок. */
    Closing,

    /** Есть результат закрытия. */
    Done,
}
