/*
 * Shows the settings screen: a printer IP field with save and test-print actions, the app version,
 * and a logout button behind a confirmation dialog. Everything it displays comes from the view
 * model's uiState, and every action is forwarded to a view model method. The only state kept here
 * is showDialog, which controls the logout dialog. When logout is confirmed, the dialog closes,
 * then the view model logs out, then onLoggedOut runs.
 */
package store.denco.assembler.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.settings.SettingsViewModel
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.theme.Dimens

/**
 * onBack goes to the scaffold's back action, and onLoggedOut runs only after a confirmed logout.
 * Hilt supplies the view model unless the caller passes one.
 */
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onLoggedOut: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, and each new uiState value
    // recomposes the screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // remember keeps this flag across recompositions but not across activity recreation, so the
    // dialog starts closed again after, for example, a rotation.
    var showDialog by remember { mutableStateOf(false) }

    ScreenScaffold(stringResource(R.string.shell_menu_settings), onBack) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(Dimens.SpaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSm),
        ) {
            // The field is controlled: it shows uiState.printerIp, and each keystroke goes to
            // onPrinterIpChange, so text appears only once the view model stores it back.
            // KeyboardType.Number only picks the keypad and does not limit what can be typed.
            OutlinedTextField(
                value = uiState.printerIp,
                onValueChange = viewModel::onPrinterIpChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.settings_printer_ip)) },
                placeholder = { Text("203.0.113.10") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done,
                ),
                singleLine = true,
            )
            Button(
                onClick = viewModel::savePrinterIp,
                modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.TargetMin),
            ) {
                Text(stringResource(R.string.settings_save_printer_ip))
            }
            // The confirmation stays visible as long as the view model keeps saveSuccess true.
            if (uiState.saveSuccess) {
                Text(
                    stringResource(R.string.settings_save_success),
                    color = MaterialTheme.colorScheme.tertiary,
                )
            }
            // Disabling the button while isTesting is true keeps this button from starting a
            // second test while one is running.
            OutlinedButton(
                onClick = viewModel::testPrinter,
                modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.TargetMin),
                enabled = !uiState.isTesting,
            ) {
                Text(stringResource(R.string.settings_test_print))
            }
            // The spinner row and the disabled button both depend on the same isTesting flag, so
            // they appear and clear together.
            if (uiState.isTesting) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(modifier = Modifier.size(Dimens.SpaceLg))
                    Spacer(modifier = Modifier.size(Dimens.SpaceXs))
                    Text(stringResource(R.string.settings_test_print_progress))
                }
            }
            // A null result means no test has finished yet, so nothing is shown. Each non-null
            // case shows one line of text.
            when (val result = uiState.printerTestResult) {
                is SettingsViewModel.PrinterTestResult.Success -> {
                    Text(
                        stringResource(R.string.settings_test_print_success),
                        color = MaterialTheme.colorScheme.tertiary,
                    )
                }
                is SettingsViewModel.PrinterTestResult.Error -> {
                    // Unlike the other branches, this text is the result's own message, not a
                    // string resource.
                    Text(result.message, color = MaterialTheme.colorScheme.error)
                }
                is SettingsViewModel.PrinterTestResult.InvalidIp -> {
                    Text(
                        stringResource(R.string.settings_invalid_ip),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                null -> Unit
            }
            Spacer(modifier = Modifier.size(Dimens.SpaceXs))
            // The version from uiState is inserted into the formatted settings_app_version
            // resource.
            Text(stringResource(R.string.settings_app_version, uiState.appVersion))
            Spacer(modifier = Modifier.size(Dimens.SpaceXs))
            OutlinedButton(
                onClick = { showDialog = true },
                modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.TargetMin),
            ) {
                Text(stringResource(R.string.settings_logout))
            }
        }
    }

    // The dialog is placed outside the scaffold, so it draws over the whole screen.
    if (showDialog) {
        // A tap outside the dialog or on cancel only hides it. Confirming hides it first, then
        // calls viewModel.logout(), then calls onLoggedOut(), in that order.
        AlertDialog(
            onDismissRequest = { showDialog = false },
            title = { Text(stringResource(R.string.settings_logout_confirm)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDialog = false
                        viewModel.logout()
                        onLoggedOut()
                    },
                    modifier = Modifier.heightIn(min = Dimens.TargetMain),
                ) {
                    Text(stringResource(R.string.settings_logout_ok))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { showDialog = false },
                    modifier = Modifier.heightIn(min = Dimens.TargetMain),
                ) {
                    Text(stringResource(R.string.settings_logout_cancel))
                }
            },
        )
    }
}
