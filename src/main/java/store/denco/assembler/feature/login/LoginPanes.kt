package store.denco.assembler.feature.login

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.HomeWork
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.PhoneIphone
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import store.denco.assembler.R
import store.denco.assembler.data.scan.onEnterSubmit
import store.denco.assembler.ui.theme.GeistMono
import store.denco.assembler.ui.theme.LocalDencoWarning
import store.denco.assembler.ui.theme.LoginDimens

/**
 * Between SemiBold (600) and Bold (700) on the standard weight scale.
 */
private const val HEADLINE_WEIGHT = 650

/**
 * QR scan pane — a single centered column: the stage (viewfinder or manual badge input), the title,
 * the hint/error and one action below.
 *  • loading → a "checking the badge" title and hint; the action slot is an empty spacer of the same height;
 *  • offline (the hint or the error is the generic transport error) → the viewfinder turns to the warning
 *    color with a no-wifi icon, the action is "retry" ([onReset]);
 *  • access denied ([headline] is the "no access" title) → warning color with a home icon, the action is
 *    "use another badge" ([onReset]);
 *  • otherwise the action toggles the manual badge input in place of the viewfinder.
 */
@Composable
fun QrPane(
    loading: Boolean,
    headline: String,
    hint: String?,
    error: String?,
    onScanned: (String) -> Unit,
    onReset: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Manual input: the badge id is typed instead of scanned.
    var manual by remember { mutableStateOf(false) }
    // Remembered outside the Crossfade, so the typed id survives toggling between manual input and
    // viewfinder. It is only cleared on submit.
    var badgeId by remember { mutableStateOf("") }
    // The id is passed as typed, including an empty string. It is cleared after the callback
    // returns.
    val submitManual = { onScanned(badgeId); badgeId = "" }
    val fade = tween<Float>(durationMillis = 160)
    val colors = MaterialTheme.colorScheme
    val warning = LocalDencoWarning.current.warning
    val transportError = stringResource(R.string.repo_transport_generic)
    // Offline is detected by comparing the shown text with the localized generic transport
    // message, so it only works while the caller passes that exact resource string, whether as
    // hint or as error. Loading suppresses it.
    val offline = !loading && (hint == transportError || error == transportError)
    // Access denied is also matched by string equality, here on the headline. It excludes offline,
    // so a transport failure takes priority over a "no access" headline.
    val accessDenied = !loading && !offline &&
        headline == stringResource(R.string.login_headline_no_access)
    // When blocked, the stage shows the viewfinder even if manual is true. The manual flag is
    // kept, so the typed-input stage comes back once the block clears.
    val blocked = offline || accessDenied

    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The stage box holds either the viewfinder or the manual badge input.
        Crossfade(
            targetState = manual && !blocked,
            modifier = Modifier.fillMaxWidth().height(LoginDimens.stage),
            animationSpec = fade,
            label = "stage",
        ) { isManual ->
            Box(
                modifier = Modifier.fillMaxWidth().height(LoginDimens.stage),
                contentAlignment = Alignment.Center,
            ) {
                if (isManual) {
                    Column(verticalArrangement = Arrangement.spacedBy(LoginDimens.statusGap)) {
                        // Enter on a hardware keyboard and Done on the IME both submit the typed id.
                        LoginField(
                            value = badgeId,
                            onValueChange = { badgeId = it },
                            placeholder = stringResource(R.string.login_manual_badge_placeholder),
                            icon = Icons.Outlined.QrCodeScanner,
                            modifier = Modifier.onEnterSubmit { submitManual() },
                            enabled = !loading,
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                            keyboardActions = KeyboardActions(onDone = { submitManual() }),
                            textStyleOverride = loginStyle(LoginDimens.spField, FontWeight.SemiBold)
                                .copy(fontFamily = GeistMono),
                        )
                        LoginButton(
                            text = stringResource(R.string.login_continue),
                            loading = loading,
                            onClick = submitManual,
                        )
                    }
                } else {
                    // Keyed on the pair so that switching between offline and access denied also
                    // cross-fades, not only entering or leaving a blocked state.
                    Crossfade(
                        targetState = blocked to offline,
                        animationSpec = fade,
                        label = "scene",
                    ) { (isBlocked, isOffline) ->
                        LoginViewfinder(
                            busy = loading,
                            accent = if (!isBlocked) colors.primary else warning,
                            icon = when {
                                // With no block the viewfinder gets no state icon, only the
                                // primary tint.
                                !isBlocked -> null
                                isOffline -> Icons.Outlined.WifiOff
                                else -> Icons.Outlined.HomeWork
                            },
                        )
                    }
                }
            }
        }
        // The title below never wraps. It stays on one line and shrinks stepwise from spHeadline
        // down to spHeadlineMin.
        Spacer(Modifier.height(LoginDimens.gapStageTitle))
        // Header = title + its explanation, ONE centered block.
        // Without fillMaxWidth each text would shrink to its content and "centering" would be invisible.
        BasicText(
            text = when {
                // Order matters: loading beats offline, and offline beats the manual title. Access
                // denied falls through to headline, which already holds the "no access" title.
                loading -> stringResource(R.string.login_headline_wait)
                offline -> stringResource(R.string.login_net_title)
                manual && !blocked -> stringResource(R.string.login_manual_title)
                else -> headline
            },
            modifier = Modifier.fillMaxWidth(),
            style = loginStyle(LoginDimens.spHeadline, FontWeight(HEADLINE_WEIGHT))
                .copy(
                    color = colors.onSurface,
                    textAlign = TextAlign.Center,
                    lineHeight = LoginDimens.spHeadlineLine,
                ),
            softWrap = false,
            maxLines = 1,
            autoSize = TextAutoSize.StepBased(LoginDimens.spHeadlineMin, LoginDimens.spHeadline),
        )
        Spacer(Modifier.height(LoginDimens.gapTitleHint))
        // Offline replaces any error text with the network hint. A non-null error otherwise wins
        // over the manual hint and over the caller's hint.
        val hintText = when {
            loading -> stringResource(R.string.login_hint_badge_check)
            offline -> stringResource(R.string.login_net_hint)
            error != null -> error
            manual && !blocked -> stringResource(R.string.login_manual_hint)
            else -> hint
        }
        // A null hint renders as empty. minLines = 2 keeps the block height fixed so the action
        // below does not move.
        Text(
            text = hintText ?: "",
            modifier = Modifier.widthIn(max = LoginDimens.hintMaxWidth).fillMaxWidth(),
            color = when {
                // Warning color for a blocked state takes precedence over the error color.
                blocked -> warning
                error != null -> colors.error
                else -> colors.onSurfaceVariant
            },
            textAlign = TextAlign.Center,
            minLines = 2,
            style = loginStyle(LoginDimens.spHint, FontWeight.Normal)
                .copy(lineHeight = LoginDimens.spHintLine),
        )
        Spacer(Modifier.height(LoginDimens.gapHintAction)) // before the action
        // While loading the action slot is a placeholder of exactly LoginDimens.link,
        // so the pane height does not jump.
        if (loading) {
            Spacer(Modifier.height(LoginDimens.link))
        } else if (offline) {
            LoginLink(
                text = stringResource(R.string.login_retry),
                enabled = true,
                onClick = onReset,
            )
        } else if (accessDenied) {
            LoginLink(
                text = stringResource(R.string.login_action_other_badge),
                enabled = true,
                onClick = onReset,
            )
        } else {
            // The label names the other mode: "scan" while manual input is shown, the manual-badge
            // hint otherwise.
            LoginLink(
                text = stringResource(if (manual) R.string.login_scan else R.string.login_manual_badge_hint),
                enabled = true,
                onClick = { manual = !manual },
            )
        }
    }
}

/** Phone+password form. No headline — the mode toggle above the island already names it. */
@Composable
fun PhonePane(
    phone: String,
    password: String,
    loading: Boolean,
    error: String?,
    onPhoneChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onSubmit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Toggles only whether the password is shown; the password itself is not touched.
    var revealed by remember { mutableStateOf(false) }
    // Any error → the form shakes.
    val shake = rememberShakeDp(error, active = error != null)
    // Same string-equality offline check as in QrPane. The error must be exactly the generic
    // transport message.
    val offline = error != null && error == stringResource(R.string.repo_transport_generic)
    // Message under the fields: offline, a regular error, or otherwise a muted note.
    val kind = when {
        error == null -> MessageKind.Note
        offline -> MessageKind.Offline
        else -> MessageKind.Error
    }
    // A transport failure says nothing about the entered values, so the fields are only marked as
    // errors for other messages.
    val fieldError = error != null && !offline
    Column(
        modifier = modifier
            .fillMaxWidth()
            // The whole form jolts on an error; the quiescent offset is 0, so the modifier is safe
            // to apply permanently.
            .offset { IntOffset(shake.dp.roundToPx(), 0) },
        verticalArrangement = Arrangement.spacedBy(LoginDimens.paneGap),
        horizontalAlignment = Alignment.Start,
    ) {
        // ImeAction.Next with no keyboard action moves focus on to the password field.
        LoginField(
            value = phone,
            onValueChange = onPhoneChange,
            placeholder = stringResource(R.string.login_mode_phone),
            icon = Icons.Outlined.PhoneIphone,
            enabled = !loading,
            invalid = fieldError,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Next),
        )
        LoginField(
            value = password,
            onValueChange = onPasswordChange,
            placeholder = stringResource(R.string.login_password_label),
            icon = Icons.Outlined.Lock,
            enabled = !loading,
            invalid = fieldError,
            visualTransformation = if (revealed) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { onSubmit() }),
            trailing = {
                PasswordEye(
                    shown = revealed,
                    enabled = !loading,
                    onToggle = { revealed = !revealed },
                )
            },
        )
        // With no error the muted password note occupies this slot, so the button stays in place
        // when an error appears.
        LoginMessage(
            kind = kind,
            text = error ?: stringResource(R.string.login_password_note),
        )
        LoginButton(
            text = stringResource(R.string.login_submit_action),
            loading = loading,
            onClick = onSubmit,
        )
    }
}
