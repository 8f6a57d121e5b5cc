package store.denco.assembler.feature.picking

import androidx.annotation.StringRes
import store.denco.assembler.R

/** Reason a pick line is not collected; [outcome] is its code, [titleRes] its title. */
enum class PickProblem(val outcome: String, @param:StringRes val titleRes: Int) {
    NotFound("not_found", R.string.pick_problem_not_found_title),
    Partial("partial", R.string.pick_problem_partial_title),
    /**
     * The title reuses the rcv_q_box_postpone string, so editing that text also changes this
     * title.
     */
    Deferred("deferred", R.string.rcv_q_box_postpone),
}
