package store.denco.assembler.ui.component

import store.denco.assembler.R

/**
 * Причина проблемы с товаром: код, строка-подпись и признак недостачи ([shortage]).
 */
enum class ProblemReason(val code: String, val labelRes: Int, val shortage: Boolean = false) {
    NO_STOCK("no_stock", R.string.problem_reason_no_stock),

    /** Единственная причина, отмеченная как недостача. */
    SHORTAGE("shortage", R.string.problem_reason_shortage, shortage = true),

    /**
     * Only SHORTAGE sets shortage; every other reason keeps the false default.
     */
    DEFECT("defect", R.string.remove_reason_damage),

    MISMATCH("mismatch", R.string.stk_reason_missort),
}
