/*
 * Shows an update dialog driven entirely by the view model's UI state: the state flows in, and
 * every button or dismissal calls back into a view-model method. Two effects run beside the UI. A
 * lifecycle-bound loop asks for a fresh check on each resume. A collector launches any intent the
 * view model emits through an activity-result launcher, whose return is reported back. What the
 * dialog shows is chosen from flags in the state, and dismissal is refused for mandatory updates
 * and while a download is running.
 */
package store.denco.assembler.feature.update

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens

// Opened in the browser when the in-app update fails.
val BROWSER_APK_URL = "https://updates.example/install/apk"

/**
 * Hosts the update dialog: rechecks on every resume, launches intents
 * requested by [UpdateViewModel], and shows check, download and install
 * progress.
 */
@Composable
fun UpdateDialogHost(
    viewModel: UpdateViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so state changes made in the
    // background are only drawn once the screen is visible again.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val uri = LocalUriHandler.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // Freshness: re-check whenever the app returns on RESUMED — once on entry
    // and again after a background→foreground cycle.
    LaunchedEffect(lifecycle) {
        // repeatOnLifecycle runs the block each time RESUMED is reached and cancels it when the
        // lifecycle drops below that state, so checkOnResume fires once per resume; the call
        // itself suspends until the lifecycle is destroyed, and keying on lifecycle restarts it if
        // the owner changes.
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            viewModel.checkOnResume()
        }
    }

    // Launches intents requested by the view model and reports the result back.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) {
        // The ActivityResult is ignored, so the view model learns only that the launched activity
        // returned, not its result code or data, and must re-read whatever it needs itself.
        viewModel.onPermissionResult()
    }
    LaunchedEffect(viewModel) {
        // The launcher is remembered above so the same registered instance is used for every
        // emitted intent across recompositions.
        viewModel.pendingIntent.collect { intent -> permissionLauncher.launch(intent) }
    }

    val version = state.version
    // busy blocks dismissal, the retry button and the browser fallback while work is in progress.
    val busy = state.downloading || state.installing
    // For example, with checking false, version null and error null, the function returns before
    // creating the dialog, so nothing is shown.
    val showDialog = state.checking || version != null || state.error != null

    // Returning early removes the AlertDialog from composition, which is how the dialog closes
    // once the view model clears these fields.
    if (!showDialog) return

    AlertDialog(
        onDismissRequest = {
            when {
                // An install in progress can always be dismissed, even for a mandatory update;
                // otherwise dismissal needs an optional update and no active download, and any
                // other case ignores the request, so the dialog stays up.
                state.installing -> viewModel.dismissInstall()
                !state.mandatory && !busy -> viewModel.dismiss()
            }
        },
        title = {
            Text(
                if (version == null && state.error == null) {
                    // The checking flag is not consulted here: the title depends only on version
                    // and error, matching the body branch below.
                    stringResource(R.string.update_checking)
                } else {
                    stringResource(R.string.update_title)
                },
            )
        },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                // Still checking: no version and no error yet.
                if (version == null && state.error == null) {
                    LinearProgressIndicator(
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Spacer(modifier = Modifier.height(Dimens.spaceXs))
                    Text(
                        text = stringResource(R.string.update_checking),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                } else {
                    if (version != null) {
                        Text(
                            text = stringResource(R.string.update_version_ready, version.versionName),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }

                    if (state.mandatory) {
                        Spacer(modifier = Modifier.height(Dimens.spaceXs))
                        Text(
                            text = stringResource(R.string.update_mandatory),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }

                    if (state.downloading) {
                        Spacer(modifier = Modifier.height(Dimens.spaceMd))
                        // A negative progress marks an unknown total and selects the indeterminate
                        // bar; otherwise progress is a percentage, so 45 becomes 0.45 for the bar
                        // and is also passed into the text.
                        if (state.progress >= 0) {
                            LinearProgressIndicator(
                                progress = state.progress / 100f,
                                modifier = Modifier.fillMaxWidth(),
                            )
                            Spacer(modifier = Modifier.height(Dimens.spaceXxs))
                            Text(
                                text = stringResource(R.string.update_downloading, state.progress),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        } else {
                            LinearProgressIndicator(
                                modifier = Modifier.fillMaxWidth(),
                            )
                            Spacer(modifier = Modifier.height(Dimens.spaceXxs))
                            Text(
                                text = stringResource(R.string.update_downloading_indeterminate),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }

                    // This text pairs with the Install confirm button, which takes precedence over
                    // Retry below.
                    if (state.readyToInstall) {
                        Spacer(modifier = Modifier.height(Dimens.spaceMd))
                        Text(
                            text = stringResource(R.string.update_ready),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }

                    if (state.installing) {
                        Spacer(modifier = Modifier.height(Dimens.spaceMd))
                        LinearProgressIndicator(
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Spacer(modifier = Modifier.height(Dimens.spaceXxs))
                        Text(
                            text = stringResource(R.string.update_installing),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }

                    // The error is shown as the raw message string from state, not a string
                    // resource.
                    state.error?.let { message ->
                        Spacer(modifier = Modifier.height(Dimens.spaceXs))
                        Text(
                            text = message,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // The browser fallback is hidden while busy; runCatching discards any
                        // exception openUri throws, so a failed launch just leaves the dialog
                        // unchanged.
                        if (!busy) {
                            // Lets the user fetch the APK in the browser instead.
                            TextButton(
                                onClick = { runCatching { uri.openUri(BROWSER_APK_URL) } },
                                modifier = Modifier.heightIn(min = Dimens.targetMin),
                            ) {
                                Text(stringResource(R.string.update_download_browser))
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {
            when {
                // Only one confirm button is shown: readyToInstall wins over an error, and an
                // error that arrives during a download or install shows no Retry until busy
                // clears.
                state.readyToInstall -> {
                    TextButton(
                        onClick = { viewModel.installStaged() },
                        modifier = Modifier
                            .padding(end = Dimens.spaceXxs)
                            .heightIn(min = Dimens.targetMin),
                    ) {
                        Text(stringResource(R.string.update_install))
                    }
                }
                state.error != null && !busy -> {
                    TextButton(
                        onClick = { viewModel.retry() },
                        modifier = Modifier
                            .padding(end = Dimens.spaceXxs)
                            .heightIn(min = Dimens.targetMin),
                    ) {
                        Text(stringResource(R.string.update_retry))
                    }
                }
            }
        },
        dismissButton = {
            if (state.installing) {
                // Same action as the outside-tap dismissal during install, so a mandatory update
                // can still be closed at this stage.
                TextButton(
                    onClick = { viewModel.dismissInstall() },
                    modifier = Modifier.heightIn(min = Dimens.targetMin),
                ) {
                    Text(stringResource(R.string.action_close))
                }
            } else if (!state.mandatory && !busy && (version != null || state.error != null)) {
                // Later appears only for an optional, idle update that has a version or an error,
                // which is the same rule as onDismissRequest; a mandatory update with no install
                // running therefore has no dismiss button.
                TextButton(
                    onClick = { viewModel.dismiss() },
                    modifier = Modifier.heightIn(min = Dimens.targetMin),
                ) {
                    Text(stringResource(R.string.update_later))
                }
            }
        },
    )
}
