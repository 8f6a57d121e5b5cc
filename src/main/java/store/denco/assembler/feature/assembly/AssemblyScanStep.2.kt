package store.denco.assembler.feature.assembly

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R

/**
 * Top-level val, so one lambda instance is reused. The RowScope receiver fits a button content
 * slot, and inspectorActionManualText covers plain () -> Unit slots.
 */
val inspectorActionManualButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.inspector_action_manual))
}

val positionProblemActionText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.position_problem_action))
}

val inspectorActionManualText: @Composable () -> Unit = {
    Text(stringResource(R.string.inspector_action_manual))
}

val scanTargetSkuText: @Composable () -> Unit = {
    Text(stringResource(R.string.scan_target_sku))
}

val findByBarcodeActionText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.assembly_find_by_barcode_action))
}

val confirmWithoutBarcodeActionText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.assembly_confirm_without_barcode_action))
}
