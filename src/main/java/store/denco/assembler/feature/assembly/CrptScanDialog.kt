/*
 * Shows a modal bottom sheet in which a marking code is entered for one order position, either as
 * one whole string or as three segments that CrptCodeBuilder joins into a payload. CrptScanHost
 * finds the target position in AssemblyUiState and binds every dialog callback to
 * AssemblyViewModel. CrptScanDialog keeps the input mode, the field text and a local error in
 * remembered state. A successful submit clears the fields and passes the code up, while a failed
 * one leaves the fields as they are and shows the reason in the error panel. A skip menu either
 * forwards a chosen skip reason or sends the user to the complaint path.
 */
package store.denco.assembler.feature.assembly

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.QrCode2
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import store.denco.assembler.R
import store.denco.assembler.data.crpt.CrptBuildResult
import store.denco.assembler.data.crpt.CrptCodeBuilder
import store.denco.assembler.data.net.dto.MarkingMpDto
import store.denco.assembler.data.net.dto.OrderProductDto
import store.denco.assembler.ui.component.CrptSkipMenu
import store.denco.assembler.ui.component.CrptSkipReason
import store.denco.assembler.ui.component.mpCritical
import store.denco.assembler.ui.component.mpLines
import store.denco.assembler.ui.component.ScanReadyAffordance
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.util.trimScan

/**
 * Scan dialog host for the CrPt marking scan on assembly.
 *
 * Shown while [AssemblyUiState.crptScanFor] is set; closing the dialog
 * calls [AssemblyViewModel.dismissCrptScan].
 *
 * ## State model
 *
 * The dialog has two modes, switched by a toggle button:
 *  - **whole-code**: a single text field for a complete scanned code.
 *  - **segmented**: three input fields (GTIN, serial, verification code)
 *    whose contents are assembled by [CrptCodeBuilder]; a build failure
 *    is shown as an error instead of being submitted.
 *
 * Both modes call `onMarkScanned` with the resulting code, which is
 * forwarded to `AssemblyViewModel.onCrptScanned`.
 */
@Composable
fun CrptScanHost(
    state: AssemblyUiState,
    viewModel: AssemblyViewModel,
    onRemark: () -> Unit,
) {
    // When no position is awaiting a scan, nothing is composed, so the sheet leaves composition
    // and all of its remembered state is dropped.
    val scanFor = state.crptScanFor ?: return
    // If no product has this databaseId, position is null, so the title falls back to the generic
    // badge string and requiredCount defaults to 1.
    val position = state.products.firstOrNull { it.databaseId == scanFor }
    // The onRemark wiring calls dismissCrptScan first and only then the caller's onRemark, so the
    // scan is dismissed before the remark flow starts.
    CrptScanDialog(
        orderProductId = scanFor,
        positionName = position?.productName,
        externalError = state.error,
        mp = state.mp,
        productFull = state.productFull,
        scannedCount = state.scannedCount(scanFor),
        requiredCount = position?.quantity ?: 1,
        onDismiss = { viewModel.dismissCrptScan() },
        onMarkScanned = { code -> viewModel.onCrptScanned(scanFor, code) },
        onSkipReason = { reason -> viewModel.skipCrpt(scanFor, reason.code) },
        onRemark = { viewModel.dismissCrptScan(); onRemark() },
    )
}

/**
 * Never touches the ViewModel directly; every outcome leaves through the callbacks, so the host
 * decides what a scan, skip or complaint does.
 */
@Composable
private fun CrptScanDialog(
    orderProductId: Int,
    positionName: String?,
    externalError: String?,
    mp: MarkingMpDto?,
    productFull: Boolean,
    scannedCount: Int,
    requiredCount: Int,
    onDismiss: () -> Unit,
    onMarkScanned: (String) -> Unit,
    onSkipReason: (CrptSkipReason) -> Unit,
    onRemark: () -> Unit,
) {
    // Context is captured during composition because submit runs later in a click or IME handler,
    // where stringResource cannot be called, and context.getString is used there instead.
    val context = LocalContext.current
    // The empty-code message is resolved during composition for the same reason, so submit can
    // assign it without composable access.
    val builderMessageEmpty = stringResource(R.string.assembly_crpt_error_empty_code)

    // Mode + raw inputs.
    var segmented by remember { mutableStateOf(false) }
    // remember has no key here, so if crptScanFor switches straight to another id without passing
    // through null, the typed text carries over to the new position.
    var singleCode by remember { mutableStateOf("") }
    var segGtin by remember { mutableStateOf("") }
    var segSerial by remember { mutableStateOf("") }
    var segVc by remember { mutableStateOf("") }

    // Client-side error; cleared when the user edits a field or toggles
    // the mode, and shown in preference to externalError.
    var overlayError by remember { mutableStateOf<String?>(null) }
    // Controls the skip menu, which is composed outside the sheet content at the end of this
    // function.
    var showSkipMenu by remember { mutableStateOf(false) }

    // Skipping the partially expanded state opens the sheet at full height, so the input fields
    // and the action row are visible straight away.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // The IME Done action and the Submit button both run this lambda, so the two paths validate
    // and reset in exactly the same way.
    val submit: () -> Unit = {
        if (segmented) {
            // The verification code goes in as the only element of extras, and the builder answers
            // with either a Success carrying the payload or a Failure carrying a string resource
            // and an optional format argument.
            val build = CrptCodeBuilder.build(
                gtin = segGtin,
                serial = segSerial,
                extras = listOf(segVc),
            )
            when (build) {
                is CrptBuildResult.Success -> {
                    // Clears any earlier local error, so an error panel that is still shown
                    // afterwards can only come from externalError.
                    overlayError = null
                    // Reset the segments for the next code before
                    // handing off to the ViewModel.
                    segGtin = ""
                    segSerial = ""
                    segVc = ""
                    // The segments are emptied before handing off, so the next code starts from
                    // blank fields even if the ViewModel later rejects this one through
                    // state.error.
                    onMarkScanned(build.payload)
                }
                is CrptBuildResult.Failure -> {
                    // A Failure with arg "x" is formatted as getString(reason, "x"), and with a
                    // null arg as getString(reason); the segment text is kept so the user can
                    // correct it.
                    val formatted = build.arg?.let { context.getString(build.reason, it) }
                        ?: context.getString(build.reason)
                    overlayError = formatted
                }
            }
        } else {
            // The trimScan result is both what gets checked and what gets sent, so the raw field
            // text is never submitted as typed.
            val trimmed = singleCode.trimScan()
            // Empty or whitespace-only input sets the empty-code error and sends nothing, and the
            // field keeps its text.
            if (trimmed.isBlank()) {
                overlayError = builderMessageEmpty
            } else {
                overlayError = null
                // The field is cleared on success, so the next scanned or typed code does not get
                // appended to the previous one.
                singleCode = ""
                onMarkScanned(trimmed)
            }
        }
    }

    // Swiping the sheet away or tapping outside it goes through onDismissRequest to the same
    // onDismiss as the Cancel button.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        tonalElevation = Dimens.elevSheet,
    ) {
        // The column scrolls so that the fields and the buttons stay reachable when many lines
        // come back from mpLines or the keyboard takes up space.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(Dimens.spaceLg),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMd),
        ) {
            val title = if (positionName == null) {
                stringResource(R.string.cz_badge)
            } else {
                stringResource(R.string.assembly_crpt_title_for, positionName)
            }
            androidx.compose.foundation.layout.Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon is purely decorative because the title text next to it carries the
                // meaning, hence the null contentDescription.
                Icon(
                    imageVector = Icons.Outlined.QrCode2,
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.iconStatus),
                    tint = MaterialTheme.colorScheme.primary,
                )
                Spacer(Modifier.size(Dimens.spaceSm))
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }
            Text(
                text = stringResource(R.string.scan_prompt_marking),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            ScanReadyAffordance()
            // The progress colour switches to tertiary once scannedCount reaches requiredCount: 2
            // of 2 or 3 of 2 is tertiary, while 1 of 2 stays primary.
            Text(
                text = stringResource(R.string.cz_scan_progress, scannedCount, requiredCount),
                style = MaterialTheme.typography.titleMedium,
                color = if (scannedCount >= requiredCount) {
                    MaterialTheme.colorScheme.tertiary
                } else {
                    MaterialTheme.colorScheme.primary
                },
            )
            if (productFull) {
                Text(
                    text = stringResource(R.string.marking_full_line),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }
            // One Text is created per entry of mpLines(mp), and all of them share a single colour,
            // error when mp.mpCritical() is true and onSurface otherwise.
            mpLines(mp).forEach { line ->
                Text(
                    text = line,
                    style = MaterialTheme.typography.bodyLarge,
                    color = if (mp.mpCritical()) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onSurface,
                )
            }

            // Editing any segment clears only overlayError; externalError stays visible until
            // state.error changes upstream.
            if (segmented) {
                // isError is tied to either error and not to a particular segment, so all three
                // fields are marked together whenever any error is shown.
                OutlinedTextField(
                    value = segGtin,
                    onValueChange = { segGtin = it; overlayError = null },
                    modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary),
                    label = { Text("GTIN") },
                    placeholder = { Text("(01)") },
                    isError = overlayError != null || externalError != null,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(
                        autoCorrectEnabled = false,
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Next,
                    ),
                )
                OutlinedTextField(
                    value = segSerial,
                    onValueChange = { segSerial = it; overlayError = null },
                    modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary),
                    label = { Text("Serial") },
                    placeholder = { Text("(21)") },
                    isError = overlayError != null || externalError != null,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.None,
                        autoCorrectEnabled = false,
                        imeAction = ImeAction.Next,
                    ),
                )
                // Only this last segment submits on Done; the first two use ImeAction.Next, which
                // moves focus forward and does not submit.
                OutlinedTextField(
                    value = segVc,
                    onValueChange = { segVc = it; overlayError = null },
                    modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary),
                    label = { Text("Verification code") },
                    placeholder = { Text("(91)") },
                    isError = overlayError != null || externalError != null,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.None,
                        autoCorrectEnabled = false,
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = androidx.compose.foundation.text.KeyboardActions(
                        onDone = { submit() },
                    ),
                )
                Text(
                    text = stringResource(R.string.assembly_crpt_segment_hint),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                // Capitalization is off here as well, so typed characters keep their case.
                OutlinedTextField(
                    value = singleCode,
                    onValueChange = { singleCode = it; overlayError = null },
                    modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary),
                    label = { Text("Marking code") },
                    placeholder = { Text("(01)…(21)…") },
                    isError = overlayError != null || externalError != null,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.None,
                        autoCorrectEnabled = false,
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = androidx.compose.foundation.text.KeyboardActions(
                        onDone = { submit() },
                    ),
                )
            }

            // Toggling the mode clears only the local error, so text typed in the hidden mode's
            // fields is kept and shows up again when the user switches back.
            TextButton(
                onClick = { segmented = !segmented; overlayError = null },
                modifier = Modifier.heightIn(min = Dimens.targetSecondary),
            ) {
                Text(
                    text = if (segmented) {
                        stringResource(R.string.assembly_crpt_toggle_whole)
                    } else {
                        stringResource(R.string.assembly_crpt_toggle_segments)
                    },
                )
            }

            // The local error takes precedence: with a server error "X" and a local empty-code
            // error, the local one is shown, and once the user edits a field "X" appears again.
            val activeError = overlayError ?: externalError
            if (activeError != null) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.errorContainer,
                    shape = MaterialTheme.shapes.small,
                ) {
                    Text(
                        text = activeError,
                        modifier = Modifier.padding(Dimens.spaceSm),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onErrorContainer,
                    )
                }
            }

            // This only opens the menu; the reason is chosen in CrptSkipMenu.
            TextButton(
                onClick = { showSkipMenu = true },
                modifier = Modifier.heightIn(min = Dimens.targetSecondary),
            ) {
                Text(text = stringResource(R.string.assembly_crpt_skip))
            }

            androidx.compose.foundation.layout.Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // Cancel calls the same onDismiss as dismissing the sheet, so both ways of closing
                // follow the same path.
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.heightIn(min = Dimens.targetSecondary),
                ) {
                    Text(text = stringResource(R.string.action_cancel))
                }
                Spacer(Modifier.size(Dimens.spaceXs))
                // Submit uses the same lambda as the IME Done action.
                TextButton(
                    onClick = submit,
                    modifier = Modifier.heightIn(min = Dimens.targetSecondary),
                ) {
                    Text(text = stringResource(R.string.assembly_submit))
                }
            }
        }
    }

    // Each menu callback hides the menu before doing anything else; the host then passes
    // reason.code to skipCrpt, while the complaint choice goes through onRemark, which dismisses
    // the scan and calls the outer handler.
    if (showSkipMenu) {
        CrptSkipMenu(
            onPick = { reason ->
                showSkipMenu = false
                onSkipReason(reason)
            },
            onComplaint = { showSkipMenu = false; onRemark() },
            onDismiss = { showSkipMenu = false },
        )
    }
}
