package store.denco.assembler.feature.wms

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.ui.component.CollapsibleScanInput
import store.denco.assembler.ui.theme.Dimens

/**
 * Builds the thumb-zone content of the Putaway screen for the current step:
 * a [CollapsibleScanInput] and, at the placement step, a full-width secondary
 * "Enter manually" button. Returns null when the step has no thumb zone.
 */
fun putawayThumbZone(
    state: WmsPutawayViewModel.UiState,
    viewModel: WmsPutawayViewModel,
    manualExpanded: Boolean?,
): (@Composable ColumnScope.() -> Unit)? {
    // Only container mode gets a scan zone at PickTask; any other mode at this step falls through
    // to null.
    if (state.step == WmsPutawayViewModel.Step.PickTask && state.mode == WmsPutawayViewModel.Mode.Container) {
        // The returned lambda captures this state snapshot, so a newer UiState needs a fresh call
        // to take effect.
        return {
            CollapsibleScanInput(
                label = stringResource(R.string.scan_prompt_container),
                enabled = !state.loading,
                onScan = viewModel::onScanContainer,
                submitLabel = stringResource(R.string.wms_scan_manual_submit),
                expanded = manualExpanded,
            )
        }
    }
    if (state.step == WmsPutawayViewModel.Step.ScanLocation) {
        return {
            CollapsibleScanInput(
                label = stringResource(R.string.scan_prompt_bin),
                enabled = !state.loading,
                onScan = viewModel::onScanLocation,
                submitLabel = stringResource(R.string.wms_scan_manual_submit),
                expanded = manualExpanded,
            )
        }
    }
    if (state.step == WmsPutawayViewModel.Step.PlaceContainer) {
        return {
            // Scanning is disabled while the manual panel is open; typing
            // into the zone opens the panel with the typed text.
            CollapsibleScanInput(
                label = stringResource(R.string.scan_prompt_bin),
                enabled = !state.loading && !state.manualOpen,
                onScan = viewModel::onScanPlacement,
                onManual = { viewModel.openManual(it) },
                submitLabel = stringResource(R.string.wms_scan_manual_submit),
                expanded = manualExpanded,
            )
            // Unlike the scan input above, this button stays enabled while the manual panel is
            // open, and it calls openManual with no typed text.
            OutlinedButton(
                onClick = { viewModel.openManual() },
                enabled = !state.loading,
                modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary),
            ) { ManualEntryButtonLabel() }
        }
    }
    // Every other step, and PickTask outside container mode, has no thumb zone.
    return null
}
