/*
 * Holds either a value (Ok) or an StFailure (Fail). Because T is declared out and Fail is
 * StResult<Nothing>, one Fail fits any StResult<T>.
 */
package store.denco.assembler.feature.wms.clientstocktake

/** Результат: [Ok.value] или [Fail.failure]. */
sealed interface StResult<out T> {
    data class Ok<T>(val value: T) : StResult<T>
    data class Fail(val failure: StFailure) : StResult<Nothing>
}
