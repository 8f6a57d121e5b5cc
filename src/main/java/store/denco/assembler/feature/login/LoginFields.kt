/*
 * Compose pieces for a login form: a decorated single-line text input, a password visibility
 * toggle, a coloured status banner, a primary submit button and a centred text link. Every piece
 * takes its colours from the MaterialTheme color scheme (plus the DencoTheme warning palette), its
 * sizes from LoginDimens and its text styles from loginStyle. Callers own all content and flags
 * (value, enabled, invalid, loading, shown) and pass them in on each recomposition. The only state
 * kept here is the input's focus flag, which picks its border, halo and icon colours, and the
 * button's interaction source, which it shares with pressScale.
 */
package store.denco.assembler.feature.login

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import store.denco.assembler.R
import store.denco.assembler.ui.motion.rememberMotionEnabled
import store.denco.assembler.ui.theme.DencoTheme
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.LoginDimens

/**
 * Alpha applied to the primary colour for the halo drawn around a focused, valid field.
 */
private const val RING_FOCUS_ALPHA = 0.16f

/**
 * Alpha applied to the error colour for the halo drawn around an invalid field; it wins over
 * focus.
 */
private const val RING_ERROR_ALPHA = 0.14f

/**
 * Alpha used for both the ambient and spot shadow colours under the submit button, tinting the
 * shadow with the primary colour.
 */
private const val SHADOW_ALPHA = 0.55f

/**
 * Styled wrapper around BasicTextField with a leading icon, a placeholder, an optional trailing
 * slot and a border plus outer halo that follow focus and validity. The parameters pass straight
 * through to BasicTextField, so the caller owns the text and the keyboard behaviour.
 */
@Composable
internal fun LoginField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    invalid: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    trailing: @Composable (() -> Unit)? = null,
    textStyleOverride: TextStyle? = null,
) {
    val scheme = MaterialTheme.colorScheme
    // Written only by the onFocusChanged modifier below; it lives in this composition, so it
    // starts false again whenever the field leaves and re-enters the UI.
    var focused by remember { mutableStateOf(false) }
    // Cases are checked in order, so disabled beats invalid, and invalid beats focused: an invalid
    // field that has focus still gets the error border. Changes fade over 120 ms.
    val borderColor by animateColorAsState(
        targetValue =
            when {
                !enabled -> Color.Transparent
                invalid -> scheme.error
                focused -> scheme.primary
                else -> scheme.outlineVariant
            },
        animationSpec = tween(120),
        label = "fieldBorder",
    )
    // The halo is visible only when the field is invalid or focused; in every other case it
    // animates to transparent, so the stroke below draws nothing visible.
    val ringColor by animateColorAsState(
        targetValue =
            when {
                !enabled -> Color.Transparent

                invalid -> scheme.error.copy(alpha = RING_ERROR_ALPHA)

                focused -> scheme.primary.copy(alpha = RING_FOCUS_ALPHA)

                else -> Color.Transparent
            },
        animationSpec = tween(120),
        label = "fieldRing",
    )
    val textColor = if (enabled) scheme.onSurface else scheme.onSurfaceVariant

    // The override replaces the base style completely, but its colour is always replaced by
    // textColor, so enabled state still controls the text colour.
    val style =
        (textStyleOverride ?: loginStyle(LoginDimens.spField, FontWeight.Medium))
            .copy(color = textColor)
    val cursorBrush = SolidColor(scheme.primary)
    val fill = if (enabled) scheme.surface else scheme.surfaceVariant
    val shape = RoundedCornerShape(LoginDimens.fieldRadius)
    // The thicker border is used only for an enabled field that is focused or invalid; a disabled
    // field keeps the thin width, and its border colour is transparent.
    val borderWidth = if (enabled && (focused || invalid)) LoginDimens.fieldBorderFocus else LoginDimens.fieldBorder
    val ringWidth = LoginDimens.fieldRing
    val fieldModifier =
        modifier
            .fillMaxWidth()
            .height(LoginDimens.field)
            .onFocusChanged { focused = it.isFocused }
            .drawBehind {
                // Halo stroke centred on the field's outer edge, so half of it lies outside the bounds
                val ringPx = ringWidth.toPx()
                // Worked example: with ringPx = 6, pad = -3 and the rect spans -3..w+3. The 6 px
                // stroke is centred on that edge, so it covers -6..0 and sits just outside the
                // field. The corner radius grows by ringPx/2 so the ring follows the field's
                // rounded corners. Because this modifier comes before background and border, those
                // paint over it.
                val pad = -ringPx / 2f
                drawRoundRect(
                    color = ringColor,
                    topLeft = Offset(pad, pad),
                    size = Size(size.width + ringPx, size.height + ringPx),
                    cornerRadius = CornerRadius(LoginDimens.fieldRadius.toPx() + ringPx / 2f),
                    style = Stroke(width = ringPx),
                )
            }.background(fill, shape)
            .border(borderWidth, borderColor, shape)
    // The decorationBox lays out icon, placeholder plus text, then the trailing slot. inner() must
    // be called exactly once inside it, because that call draws the editable text and cursor.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        enabled = enabled,
        singleLine = true,
        textStyle = style,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        visualTransformation = visualTransformation,
        cursorBrush = cursorBrush,
        modifier = fieldModifier,
        decorationBox = { inner ->
            Row(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(start = LoginDimens.fieldPadStart),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(LoginDimens.fieldGap),
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    tint =
                        when {
                            // Error tint applies only while enabled; focus tint has no enabled
                            // check, and anything else uses the muted variant colour.
                            invalid && enabled -> scheme.error
                            focused -> scheme.primary
                            else -> scheme.onSurfaceVariant
                        },
                    modifier = Modifier.size(LoginDimens.fieldIcon),
                )
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                    // The placeholder is drawn under inner() in the same Box, so the cursor shows
                    // over it, and it disappears with the first typed character.
                    if (value.isEmpty()) {
                        Text(
                            text = placeholder,
                            style = loginStyle(LoginDimens.spField, FontWeight.Normal),
                            color = scheme.onSurfaceVariant,
                            maxLines = 1,
                            softWrap = false,
                        )
                    }
                    inner()
                }
                // The Row pads only the start, so trailing content sits right against the field's
                // end edge.
                if (trailing != null) trailing()
            }
        },
    )
}

@Composable
internal fun PasswordEye(
    shown: Boolean,
    enabled: Boolean,
    onToggle: () -> Unit,
) {
    // The icon shows the action a tap performs. While the password is shown it displays the
    // crossed-out eye and the "hide" description, and otherwise the open eye and "show".
    IconButton(onClick = onToggle, enabled = enabled, modifier = Modifier.size(LoginDimens.eye)) {
        Icon(
            imageVector = if (shown) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
            contentDescription = stringResource(if (shown) R.string.login_hide_password else R.string.login_show_password),
            modifier = Modifier.size(LoginDimens.fieldIcon),
        )
    }
}

@Composable
internal fun LoginMessage(
    kind: MessageKind,
    text: String,
    modifier: Modifier = Modifier,
) {
    // Banner whose look depends on kind. Error and Offline get a filled rounded container and a
    // leading icon, while Note has a transparent background, no icon and the narrower tabsPad
    // horizontal padding.
    val scheme = MaterialTheme.colorScheme
    val warning = DencoTheme.dencoWarning
    val (container, content) =
        when (kind) {
            MessageKind.Error -> scheme.errorContainer to scheme.onErrorContainer
            MessageKind.Offline -> warning.warningContainer to warning.warning
            MessageKind.Note -> Color.Transparent to scheme.onSurfaceVariant
        }
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .height(LoginDimens.message)
                .background(container, RoundedCornerShape(LoginDimens.messageRadius))
                .padding(
                    horizontal = if (kind == MessageKind.Note) LoginDimens.tabsPad else LoginDimens.messagePad,
                ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(LoginDimens.fieldGap),
    ) {
        // Only Error and Offline reach the icon, so any kind other than Error gets the WifiOff
        // glyph.
        if (kind != MessageKind.Note) {
            Icon(
                imageVector = if (kind == MessageKind.Error) Icons.Outlined.ErrorOutline else Icons.Outlined.WifiOff,
                contentDescription = null,
                tint = content,
                modifier = Modifier.size(LoginDimens.fieldIcon),
            )
        }
        // The banner has a fixed height, so longer messages are cut to two lines with an ellipsis.
        // The weight lets the text take the width left after the icon.
        Text(
            text = text,
            style = loginStyle(LoginDimens.spHint, FontWeight.Medium),
            color = content,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
internal fun LoginButton(
    text: String,
    loading: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scheme = MaterialTheme.colorScheme
    // One interaction source is handed to both pressScale and Button, so the modifier sees the
    // same press events the button reports.
    val interaction = remember { MutableInteractionSource() }
    val motionOn = rememberMotionEnabled()
    // Taps while a submit is in progress are ignored
    val guardedOnClick = remember(loading, onClick) { { if (!loading) onClick() } }
    Button(
        onClick = guardedOnClick,
        modifier =
            modifier
                .fillMaxWidth()
                .height(Dimens.targetMain)
                .pressScale(interaction)
                .shadow(
                    elevation = LoginDimens.buttonShadow,
                    shape = CircleShape,
                    ambientColor = scheme.primary.copy(alpha = SHADOW_ALPHA),
                    spotColor = scheme.primary.copy(alpha = SHADOW_ALPHA),
                ),
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(containerColor = scheme.primary, contentColor = scheme.onPrimary),
        interactionSource = interaction,
    ) {
        if (loading) {
            // When motion is off, the animated indeterminate spinner is swapped for a still, fully
            // drawn ring.
            if (motionOn) {
                CircularProgressIndicator(
                    color = scheme.onPrimary,
                    strokeWidth = LoginDimens.spinnerStroke,
                    modifier = Modifier.size(LoginDimens.spinner),
                )
            } else {
                CircularProgressIndicator(
                    progress = { 1f },
                    color = scheme.onPrimary,
                    strokeWidth = LoginDimens.spinnerStroke,
                    modifier = Modifier.size(LoginDimens.spinner),
                )
            }
            // Empty box used as a fieldGap-wide spacer between the spinner and the label.
            Box(Modifier.size(LoginDimens.fieldGap))
        }
        // While loading, the submitting string replaces the caller's text; the text parameter
        // shows again once loading is false.
        Text(
            text = if (loading) stringResource(R.string.login_submitting) else text,
            style = loginStyle(LoginDimens.spField, FontWeight.SemiBold),
            maxLines = 1,
            softWrap = false,
        )
    }
}

@Composable
internal fun LoginLink(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    TextButton(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.fillMaxWidth().heightIn(min = LoginDimens.link),
    ) {
        val linkStyle = loginStyle(LoginDimens.spTab, FontWeight.SemiBold)
        // The colour is set on the Text directly, so it overrides the content colour TextButton
        // provides. A disabled link shows the muted variant colour instead of primary.
        val linkColor = if (enabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
        Text(
            text = text,
            textAlign = TextAlign.Center,
            style = linkStyle,
            color = linkColor,
            maxLines = 1,
            softWrap = false,
        )
    }
}
