/*
 * Decides what the command area of the receive screen shows for the current UI state. CommandZone
 * checks in a fixed order: an open question first, then an error, then goods-putting mode, then
 * the plain command, so a question always hides a pending error. Every answer handler is a call on
 * the view model. holderWords builds the extra detail line for a box that is already bound
 * elsewhere. ShelfStatus is the idle prompt used while goods are being put away.
 */
package store.denco.assembler.feature.wms.receive

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.core.hhmmLabel
import store.denco.assembler.ui.canon.CanonStatusTone
import store.denco.assembler.ui.canon.CanonStatusView
import store.denco.assembler.ui.canon.CanonStatusZone

/**
 * Command area of the receive screen: an open question is shown as a yes/no zone, otherwise a
 * refusal if there is an error, otherwise the shelf status or the plain command.
 */
@Composable
private fun CommandZone(
    state: ReceiveWorkUiState,
    compact: Boolean,
    model: ReceiveWorkViewModel,
    onSurplus: () -> Unit,
    onChangeQty: () -> Unit,
) {
    // Copying the question into a local val lets the `is` checks below smart-cast it, which a
    // property read does not allow.
    val question = state.question
    if (question == Question.NotInReceipt) {
        val receipt = state.receiptTitle
        QuestionZone(
            question =
                receipt?.let { stringResource(R.string.rcv_q_not_in_receipt_of, it.inText) }
                    ?: stringResource(R.string.rcv_q_not_in_receipt),
            yesLabel = stringResource(R.string.rcv_q_surplus),
            onYes = onSurplus,
            noLabel = stringResource(R.string.rcv_q_set_aside),
            onNo = remember(model) { model::setAside },
            compact = compact,
        )
    } else if (question is Question.BoxBoundElsewhere) {
        // With no holder, the prompt falls back to the question's own message and holderWords
        // returns null.
        val holder = question.holder
        QuestionZone(
            question = holder?.let { stringResource(R.string.rcv_q_box_bound) } ?: question.message,
            yesLabel = stringResource(R.string.rcv_q_box_relabel),
            onYes = remember(model) { model::confirmRebind },
            noLabel = stringResource(R.string.rcv_q_box_postpone),
            onNo = remember(model) { model::setAside },
            compact = compact,
            answer = holderWords(LocalContext.current, question, model.userKey()),
        )
    } else if (question is Question.ConfirmQty) {
        QuestionZone(
            question = stringResource(R.string.rcv_q_qty, question.qty),
            yesLabel = stringResource(R.string.rcv_q_qty_yes, question.qty),
            onYes = remember(model, question) { { model.confirmQty(question.qty) } },
            noLabel = stringResource(R.string.rcv_q_change),
            onNo = remember(model, onChangeQty) {
                {
                    // The question is dismissed before the quantity change is opened.
                    model.dismissQuestion()
                    onChangeQty()
                }
            },
            compact = compact,
        )
    } else if (question is OnOtherPallet) {
        // Nothing is drawn here for this question.
    } else if (state.error != null) {
        // Reached only when no question is open.
        Refusal(
            error = state.error,
            stopped = state.stop,
            onRetract = remember(model) { model::clearError },
        )
    } else if (state.mode.putsGoods) {
        ShelfStatus(state)
    } else {
        Command(state, compact)
    }
}

private fun holderWords(context: Context, q: Question.BoxBoundElsewhere, me: String): String? {
    val holder = q.holder ?: return null
    // The binding user is compared as a string with model.userKey() to choose "by you" or "by
    // other"; a null id leaves this part out.
    val who = holder.boundByUserId?.let {
        context.getString(
            if (it.toString() == me) R.string.rcv_q_box_by_you else R.string.rcv_q_box_by_other,
        )
    }
    val at = hhmmLabel(holder.boundAt)
        ?.let { context.getString(R.string.rcv_q_box_at, it) }
    // Null parts are dropped and the rest are joined with " · ", so a location and a who text
    // alone give "location · who". If every part is missing, the empty result becomes null.
    return listOfNotNull(
        huLabel(context, null, holder.handlingUnitCode),
        holder.location,
        holder.receiptNumber,
        who,
        at,
    ).joinToString(" · ").ifBlank { null }
}

/**
 * Idle status block telling the worker to scan the shelf or the item, depending on the step.
 */
@Composable
private fun ShelfStatus(state: ReceiveWorkUiState) {
    // SCAN_WHERE asks for the shelf; every other step asks for the item.
    val text =
        stringResource(
            if (state.step == WorkStep.SCAN_WHERE) R.string.rcv_cmd_scan_shelf else R.string.rcv_scan_item,
        )
    CanonStatusZone(CanonStatusView(CanonStatusTone.Idle, text, bold = true, busy = state.busy), false)
}
