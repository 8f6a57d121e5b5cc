package store.denco.assembler.data.crpt

import store.denco.assembler.data.net.dto.MarkingMpDto

/** Результат операций с маркировкой CRPT. */
sealed interface CrptResult {
    /**
     * [need] == `true` означает, что товар требует маркировку.
     */
    data class NeedCrpt(val need: Boolean) : CrptResult

    /**
     * Message may be null; it is the server text as received.
     */
    data class AttachSuccess(val message: String?) : CrptResult

    /** Backend rejected the code. */
    data class InvalidFormat(val message: String) : CrptResult

    /**
     * «Продолжить без маркировки» succeeded.
     */
    data class SkipSuccess(val message: String?) : CrptResult

    /** Backend answered with code `crpt_product_full`. */
    data class ProductFull(val message: String?, val mp: MarkingMpDto?) : CrptResult

    /**
     * Message is never null: the repository falls back to a string resource when the server gives
     * none.
     */
    data class Error(val message: String) : CrptResult
}
