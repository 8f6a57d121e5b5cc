/*
 * Builds and shows the status banner of the stock screen. stockStatus picks one CanonStatusView
 * from the UI state by checking cases in a fixed order: duplicate hint, error, loading, queued or
 * warned outcome, applied outcome, accepted outcome, owners note, and finally the current step
 * hint. Its action buttons call the view model's undo, search, submit or clear-error methods.
 * StockStatus draws the chosen view through CanonStatusZone, tagged "stock-status".
 */
package store.denco.assembler.feature.wms

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.feature.wms.receive.huLabel
import store.denco.assembler.feature.wms.receive.placeShort
import store.denco.assembler.feature.wms.stock.ScanNotice
import store.denco.assembler.feature.wms.stock.StockCommit
import store.denco.assembler.ui.canon.CanonStatusTone
import store.denco.assembler.ui.canon.CanonStatusView
import store.denco.assembler.ui.canon.CanonStatusZone

/** Статусная зона экрана остатков. */
@Composable
fun StockStatus(
    view: CanonStatusView,
    collapseIdle: Boolean,
    modifier: Modifier = Modifier,
) {
    CanonStatusZone(
        view,
        collapseIdle,
        modifier.testTag("stock-status"),
    )
}

/** Собирает статус экрана остатков из состояния: побеждает первая подходящая ветка. */
@Composable
fun stockStatus(state: WmsStockViewModel.UiState, viewModel: WmsStockViewModel): CanonStatusView {
    // Cell-level stock takes precedence over the general stock; when both are null the owner count
    // falls back to 0.
    val scope = state.cellStock ?: state.stock
    // A note is made only for more than one owner, e.g. owners = 3 gives a note with 3, while 1, 0
    // or null gives null.
    val ownersNote = (scope?.owners ?: 0)
        .takeIf { it > 1 }
        ?.let { stringResource(R.string.wms_stock_owners_note, it) }
    val outcome = state.outcome
    val ctx = LocalContext.current
    return when {
        state.duplicateHint != null -> {
            // The reason is resolved here, outside the lambda, because stringResource is
            // composable and cannot run inside the click callback.
            val reason = stringResource(R.string.wms_stock_undo_reason_duplicate)
            CanonStatusView(
                tone = CanonStatusTone.Attention,
                title = state.duplicateHint,
                action = stringResource(R.string.wms_stock_action_undo) to {
                    viewModel.askUndo(reason)
                },
            )
        }

        state.error != null -> {
            // The button depends on context: a pending barcode offers search by SKU, the quantity
            // step retries submit, and anything else just dismisses the error.
            val (actLabel, actRun) = when {
                state.pendingBarcode != null ->
                    stringResource(R.string.wms_stock_action_find_by_sku) to viewModel::openSearch
                state.step == WmsStockViewModel.Step.Quantity ->
                    stringResource(R.string.action_retry) to viewModel::submit
                else -> stringResource(R.string.wms_stock_action_ok) to viewModel::clearError
            }
            CanonStatusView(
                tone = CanonStatusTone.Error,
                title = state.error,
                detail = state.errorHint,
                busy = state.loading,
                action = actLabel to actRun,
            )
        }

        state.loading -> CanonStatusView(
            tone = CanonStatusTone.Idle,
            title = stringResource(R.string.wms_stock_writing),
            busy = true,
        )

        // без действия отмены
        outcome != null && (outcome.kind == ScanNotice.Kind.Queued || outcome.kind == ScanNotice.Kind.Warn) ->
            CanonStatusView(
                tone = CanonStatusTone.Attention,
                title = outcome.text,
                detail = outcome.detail,
            )

        // An applied outcome whose last commit is a Place skips this branch and the accepted one,
        // so it ends on the owners note or the step hint.
        outcome != null && outcome.kind == ScanNotice.Kind.Applied &&
            state.scan.lastCommit !is StockCommit.Place -> {
            // The detail prefers the unit-to-location route of a unit move, then the outcome's own
            // detail, then the owners note.
            CanonStatusView(
                tone = CanonStatusTone.Success,
                title = outcome.text,
                // для перемещения единицы показываем «откуда → куда»
                detail = (state.scan.lastCommit as? StockCommit.MoveUnit)?.let {
                    "${huLabel(ctx, null, it.unitCode)} → ${placeShort(ctx, it.locationCode)}"
                } ?: outcome.detail ?: ownersNote,
                action = stringResource(R.string.wms_stock_action_undo) to {
                    // Undo here passes an empty reason, unlike the duplicate branch.
                    viewModel.askUndo("")
                },
            )
        }

        outcome != null && outcome.kind == ScanNotice.Kind.Accepted -> CanonStatusView(
            tone = CanonStatusTone.Idle,
            title = outcome.text,
            detail = outcome.detail ?: ownersNote,
        )

        // With no outcome to show, an owner count above one becomes a banner of its own.
        ownersNote != null -> CanonStatusView(
            tone = CanonStatusTone.Attention,
            title = ownersNote,
        )

        // подсказка текущего шага
        else -> CanonStatusView(
            tone = CanonStatusTone.Idle,
            title = stepHint(state),
            hint = true,
        )
    }
}
