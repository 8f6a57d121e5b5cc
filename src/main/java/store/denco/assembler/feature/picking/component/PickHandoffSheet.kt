/*
 * Draws a sheet that splits a handoff plan into orders leaving now and orders staying, then lets
 * the picker confirm or dismiss. PickHandoffSheet reads counts and two order lists from
 * PickHandoffPlan and draws the optional blocking banner first. The ready group comes next, titled
 * with order and unit counts, and the staying group appears only when it has entries. HandoffRow
 * renders each order in both groups. The confirm button carries PICK_HANDOFF_CONFIRM_TAG so UI
 * tests can find it, and both actions go back to the caller through callbacks.
 */
package store.denco.assembler.feature.picking.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import store.denco.assembler.R
import store.denco.assembler.feature.picking.PickHandoffOrder
import store.denco.assembler.feature.picking.PickHandoffPlan
import store.denco.assembler.ui.canon.CanonStatusTone
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Лист передачи: заказы, которые уходят сейчас, и заказы, которые остаются.
 *
 * [blocked] — почему нельзя «сейчас»; если не null, показывается плашкой над списком.
 */
@Composable
fun PickHandoffSheet(plan: PickHandoffPlan, blocked: String?, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // The pluralized order-count text is built once from plan.readyOrders and reused in the ready
    // group title and under the button label, so both show the same number.
    val ready = pluralStringResource(R.plurals.pick_handoff_orders, plan.readyOrders, plan.readyOrders)
    PickListSheet(stringResource(R.string.pick_handoff_sheet_title), stringResource(R.string.pick_handoff_sheet_subtitle), onDismiss) {
        // blocked only adds this Attention-toned banner; whether the button is enabled depends
        // solely on plan.ready.
        if (blocked != null) PickStepBanner(PickStepView(CanonStatusTone.Attention, blocked))
        PickSheetGroupTitle(stringResource(R.string.pick_handoff_group_now, ready, plan.readyUnits))
        // With no ready orders, the ready title still shows with its counts, and this placeholder
        // replaces the rows.
        if (plan.ready.isEmpty()) Text(stringResource(R.string.pick_handoff_nothing_ready), color = WarehouseTokens.stockInkSecondary,
            style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Clip)
        plan.ready.forEach { HandoffRow(it) }
        if (plan.staying.isNotEmpty()) {
            PickSheetGroupTitle(stringResource(R.string.pick_handoff_group_stay))
            plan.staying.forEach { HandoffRow(it) }
        }
        // Кнопка: действие и число готовых заказов; неактивна, пока нести нечего.
        Button(onClick = onConfirm, enabled = plan.ready.isNotEmpty(),
            modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetMain).testTag(PICK_HANDOFF_CONFIRM_TAG)) {
            // Stacks the action label over the ready-count text, each clipped to one line to fit
            // the button.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(stringResource(R.string.pick_carry_action), style = MaterialTheme.typography.titleMedium,
                    maxLines = 1, overflow = TextOverflow.Clip)
                Text(ready, style = MaterialTheme.typography.bodySmall, maxLines = 1,
                    overflow = TextOverflow.Clip)
            }
        }
    }
}

@Composable
private fun HandoffRow(order: PickHandoffOrder) {
    Row(modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        verticalAlignment = Alignment.CenterVertically) {
        // Weight gives the label all leftover width, so the half tag stays pinned at the row's
        // end.
        Text(order.label, modifier = Modifier.weight(1f), color = WarehouseTokens.stockInk,
            style = MaterialTheme.typography.bodyMedium, maxLines = 2, overflow = TextOverflow.Clip)
        // The non-accented half tag appears only for orders flagged half.
        if (order.half) PickSheetTag(stringResource(R.string.pick_handoff_half), accent = false)
    }
}

/** testTag кнопки подтверждения передачи. */
const val PICK_HANDOFF_CONFIRM_TAG = "pick_handoff_confirm"
