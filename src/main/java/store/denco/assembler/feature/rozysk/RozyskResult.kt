package store.denco.assembler.feature.rozysk

/** Результат запроса РОЗЫСКа: значение или ошибка. */
sealed interface RozyskResult<out T> {
    data class Ok<T>(val value: T) : RozyskResult<T>

    /**
     * Typed as Nothing so that, with out T, one Fail fits any RozyskResult<T>.
     */
    data class Fail(val failure: RozyskFailure) : RozyskResult<Nothing>
}
