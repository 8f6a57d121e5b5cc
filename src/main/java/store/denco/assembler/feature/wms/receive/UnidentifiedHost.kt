/*
 * Shows the unidentified-item flow only while the receive state holds unid data, choosing the step
 * screen from its step field. Every button and scan is passed to the view model, which updates the
 * state that recomposes this host. The scan input stays below the step screen, and the keypad
 * overlays both when keypadOpen is set.
 */
package store.denco.assembler.feature.wms.receive

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.component.CollapsibleScanInput

// =====================================================================
// 未確認商品（UNID）フローのホスト。受領画面で商品が分からない時に、
// カメラ／カメラなし／サマリーの各ステップと数量キーパッドを表示する。
// =====================================================================

@Composable
fun UnidentifiedFlowHost(state: ReceiveWorkUiState, viewModel: ReceiveWorkViewModel) {
    // When unid is null nothing is drawn, so this host is visible only while the flow is active.
    val st = state.unid ?: return
    val context = LocalContext.current
    // System back is caught here and sent to unidBack, the same action as each step's close or
    // back button.
    BackHandler { viewModel.unidBack() }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            when (st.step) {
                // Modifier.weight(1f) gives the step screen whatever height the scan input below
                // leaves free.
                UnidStep.CAMERA -> UnidentifiedCameraScreen(
                    state = st, onBarcode = viewModel::unidPhoto, onCameraDenied = viewModel::unidCameraDenied, onClose = viewModel::unidBack,
                    modifier = Modifier.weight(1f),
                )
                // The settings action opens this app's details page; FLAG_ACTIVITY_NEW_TASK lets
                // startActivity work even when the context is not an Activity.
                UnidStep.NO_CAMERA -> UnidentifiedNoCameraScreen(
                    state = st, onBack = viewModel::unidBack, onOpenSettings = {
                        context.startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.packageName, null),
                            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        )
                    }, onGoBarcode = viewModel::unidNoPhoto, modifier = Modifier.weight(1f),
                )
                // supplierName is null without a receipt title, and remainingCount is null until
                // put lines are loaded; otherwise it is derived from their received quantities.
                UnidStep.SUMMARY -> UnidentifiedSummaryScreen(
                    state = st,
                    supplierName = state.receiptTitle?.let { it.owner.toString() },
                    remainingCount = state.put.lines?.let { unscannedLines(it.map { l -> l.receivedQty }) },
                    onBack = viewModel::unidBack, onMoreFrame = viewModel::unidMoreFrame, onRetake = viewModel::unidRetake,
                    onAddQty = viewModel::unidQty, onOpenQtyKeypad = { viewModel.unidKeypad(true) },
                    onClearAddress = viewModel::unidClearAddress, onSkip = viewModel::unidAccept,
                    modifier = Modifier.weight(1f),
                )
            }
            // 画面下部にもスキャン入力を常設する。
            CollapsibleScanInput(
                label = stringResource(R.string.rcv_scan_input_label),
                enabled = true,
                onScan = { viewModel.onScan(it) },
                submitLabel = "→",
            )
        }
        // Being drawn after the Column inside the Box, the keypad sits on top of it, editing
        // st.qty through unidSetQty.
        if (st.keypadOpen) {
            UnidentifiedKeypad(
                value = st.qty,
                onValueChange = viewModel::unidSetQty,
                onClose = { viewModel.unidKeypad(false) },
            )
        }
    }
}
