/*
 * Renders the dock where a worker sets and confirms the quantity of one item to put into a
 * container, driven only by the view model's UiState and three callbacks. QuantityDock picks a
 * layout from the width class and composes DockIdentity, QuantityStepper, CancelAction and
 * PutAction, all reading the same state. So a loading state disables every input at once, and a
 * non-null error both shows its text and relabels the put button. The stepper's done action and
 * the put button both call onSubmit, so either way of confirming reaches the caller through one
 * callback.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.feature.wms.WmsContainerContentViewModel.UiState
import store.denco.assembler.feature.wms.component.VariantLine
import store.denco.assembler.ui.WidthClass
import store.denco.assembler.ui.component.QuantityStepper
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum

/**
 * Action dock of the container quantity step: identity of the item being put,
 * the [QuantityStepper] and the cancel / put actions. Nothing is drawn while
 * [state] has no dock variant.
 *
 * The three adaptive layouts:
 *  - Compact — variant line only, stepper, put action;
 *  - Medium — identity with name and in-box count, stepper, cancel and put actions;
 *  - Expanded — a single row `[identity] · [stepper] · [cancel / put]`.
 */
@Composable
internal fun ColumnScope.QuantityDock(
    state: UiState,
    widthClass: WidthClass,
    onQuantityChange: (Int) -> Unit,
    onSubmit: () -> Unit,
    onCancel: () -> Unit,
) {
    // Returning before the error text means an error stays hidden whenever there is no dock
    // variant; the unwrapped variant is passed down so DockIdentity needs no null check.
    val variant = state.dockVariant ?: return
    // The error line sits above every layout, including the expanded row.
    state.error?.let {
        Text(
            text = it,
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
    // Expanded width folds identity · stepper · actions into one row.
    if (widthClass == WidthClass.Expanded) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMd),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With weights 4, 3 and 4, identity and actions each get 4/11 of the row's space left
            // after spacing, and the stepper gets 3/11.
            Column(
                modifier = Modifier.weight(WEIGHT_IDENTITY),
                verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXxs),
            ) { DockIdentity(state, variant, withName = true) }
            Column(
                modifier = Modifier.weight(WEIGHT_STEPPER),
                verticalArrangement = Arrangement.Top,
            ) {
                // onDone is the same callback as the put button, so finishing input on the stepper
                // submits exactly as tapping put does.
                QuantityStepper(
                    quantity = state.pendingQuantity,
                    enabled = !state.loading,
                    onChange = onQuantityChange,
                    onDone = onSubmit,
                )
            }
            Column(
                modifier = Modifier.weight(WEIGHT_ACTIONS),
                verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
            ) {
                CancelAction(onCancel, enabled = !state.loading)
                PutAction(state, onSubmit)
            }
        }
    } else {
        // Only Medium reaches here with withName true; Compact gets false, and Expanded always
        // passes true in its own branch.
        DockIdentity(state, variant, withName = widthClass != WidthClass.Compact)
        QuantityStepper(
            quantity = state.pendingQuantity,
            enabled = !state.loading,
            onChange = onQuantityChange,
            onDone = onSubmit,
        )
        // Compact has no cancel action and leaves only the put button.
        if (widthClass != WidthClass.Compact) {
            CancelAction(onCancel, enabled = !state.loading)
        }
        PutAction(state, onSubmit)
    }
}

// Variant line of the item being put; with [withName] it is followed by the item
// name and the count currently in the box.
@Composable
private fun DockIdentity(
    state: UiState,
    variant: String,
    withName: Boolean,
) {
    VariantLine(
        text = variant,
        style = MaterialTheme.typography.titleMedium.tnum(),
        stepDownStyle = MaterialTheme.typography.bodyMedium.tnum(),
    )
    // Compact stops after the variant line, skipping both the name and the in-box count.
    if (!withName) return
    // A null pendingIdentity drops only the name line; the in-box count below is still drawn.
    state.pendingIdentity?.let {
        Text(
            text = it.name,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium,
        )
    }
    val inBox = state.inBoxNow
    Text(
        text = if (inBox > 0) {
            stringResource(R.string.wms_container_qty_in_box, inBox)
        } else {
            stringResource(R.string.wms_container_qty_in_box_none)
        },
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium.tnum(),
    )
}

@Composable
private fun PutAction(
    state: UiState,
    onSubmit: () -> Unit,
) {
    Button(
        onClick = onSubmit,
        modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.TargetEdge),
        enabled = !state.loading,
    ) {
        Text(
            text =
                if (state.error != null) {
                    stringResource(R.string.action_retry)
                } else {
                    stringResource(R.string.wms_container_qty_put)
                },
            maxLines = 2,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

@Composable
private fun CancelAction(
    onCancel: () -> Unit,
    enabled: Boolean,
) {
    TextButton(
        onClick = onCancel,
        modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.TargetMin),
        enabled = enabled,
    ) {
        Text(
            text = stringResource(R.string.wms_container_qty_cancel),
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * These weights are only applied in the expanded single-row layout.
 */
private const val WEIGHT_IDENTITY = 4f
private const val WEIGHT_STEPPER = 3f
private const val WEIGHT_ACTIONS = 4f
