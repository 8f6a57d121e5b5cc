package store.denco.assembler.feature.wms.hunt

/** Sealed result of an online-only hunt remote call. */
sealed interface HuntResult<out T> {
    data class Ok<T>(val value: T) : HuntResult<T>
    /**
     * Because T is covariant, one Fail value can stand for any HuntResult<T>.
     */
    data class Fail(val failure: HuntFailure) : HuntResult<Nothing>
}
