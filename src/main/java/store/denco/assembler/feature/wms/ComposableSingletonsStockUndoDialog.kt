/*
 * Four private composables each show one string resource as Text; the two with a row receiver can
 * only be called inside row content, while the other two have no receiver.
 */
package store.denco.assembler.feature.wms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R

@Suppress("TestFunctionName")
@Composable
private fun RowScope.StockActionUndoRecordText() {
    // stringResource reads the text for the current configuration, so the label follows the device
    // locale.
    Text(stringResource(R.string.wms_stock_action_undo_record))
}

@Suppress("TestFunctionName")
@Composable
private fun RowScope.CancelAssemblyKeepText() {
    Text(stringResource(R.string.cancel_assembly_keep_button))
}

@Suppress("TestFunctionName")
@Composable
private fun StockUndoDialogTitleText() {
    Text(stringResource(R.string.wms_stock_undo_dialog_title))
}

@Suppress("TestFunctionName")
@Composable
private fun StockUndoReasonCustomLabelText() {
    Text(stringResource(R.string.wms_stock_undo_reason_custom_label))
}
