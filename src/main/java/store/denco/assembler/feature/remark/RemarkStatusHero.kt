/*
 * Renders the remark screen's status card from a RemarkUiState. The visual function maps each
 * state to a RemarkVisual holding an icon, a tint, a title, a subtitle and an optional code.
 * StatusHero lays these out, animates only when the icon or tint changes, and shows a GTIN/serial
 * row when a code is present. Action buttons are picked straight from the state: retry scan, retry
 * print with cancel, or open settings. They call back into RemarkViewModel or the onOpenSettings
 * lambda, and the smaller private composables below are stateless building blocks.
 */
package store.denco.assembler.feature.remark

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import store.denco.assembler.R
import store.denco.assembler.data.crpt.CrptCode
import store.denco.assembler.ui.motion.rememberMotionEnabled
import store.denco.assembler.ui.theme.DencoTheme
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum

/**
 * Status card for the remark screen: animated state icon, title, subtitle,
 * the scanned code (if any) and the actions for the current state.
 * [expanded] switches to the larger icon and title style.
 */
@Composable
internal fun StatusHero(
    state: RemarkUiState,
    expanded: Boolean,
    onOpenSettings: () -> Unit,
    viewModel: RemarkViewModel,
    modifier: Modifier = Modifier,
) {
    // The warning tint comes from the custom DencoTheme rather than the Material color scheme, so
    // it is read here and handed to visual, which uses it only for ErrorPrinter.
    val warning = DencoTheme.dencoWarning.warning
    val visual = visual(state, warning)
    // When motion is disabled, the transition below runs with zero-length tweens, so the new icon
    // appears at once instead of fading and scaling in.
    val motionEnabled = rememberMotionEnabled()

    Card(
        modifier = modifier.fillMaxWidth(),
        colors =
            CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface,
            ),
        elevation = CardDefaults.cardElevation(defaultElevation = Dimens.elevSheet),
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(Dimens.spaceLg),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The animation key is the icon and color pair, not the state, so states with
            // identical visuals do not animate between each other. Idle to Scanned keeps
            // QrCodeScanner in primary and does not animate. Printing to ErrorPrinter keeps the
            // Print icon and animates only if warning differs from primary. The title and subtitle
            // below change with no transition.
            AnimatedContent(
                targetState = visual.icon to visual.color,
                transitionSpec = {
                    val inDur = if (motionEnabled) 220 else 0
                    val outDur = if (motionEnabled) 160 else 0
                    (
                        fadeIn(tween(inDur)) +
                            scaleIn(tween(inDur), initialScale = 0.85f)
                    ) togetherWith fadeOut(tween(outDur))
                },
                label = "remark-status-icon",
            ) { (icon, color) ->
                StatusIcon(icon = icon, color = color, diameter = if (expanded) Dimens.iconHeroExpanded else Dimens.glyphHero)
            }

            Spacer(Modifier.height(Dimens.spaceLg))
            Text(
                text = visual.title,
                style =
                    if (expanded) {
                        MaterialTheme.typography.displaySmall
                    } else {
                        MaterialTheme.typography.headlineLarge
                    },
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Spacer(Modifier.height(Dimens.spaceSm))
            // For ErrorCode and ErrorPrinter this is the state's own message rather than a
            // resource string, so its length varies and the centered text can wrap over several
            // lines.
            Text(
                text = visual.subtitle,
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            // Read once into a local so the null check and the DataRow call use the same value.
            // Every branch of visual except Scanned, Printing and Done sets it to null, so the row
            // can appear only in those three states.
            val code = visual.code
            if (code != null) {
                Spacer(Modifier.height(Dimens.spaceLg))
                DataRow(gtin = code.gtin, serial = code.serial)
            }

            // Buttons are chosen from the raw state, not from visual. Idle, Scanned, Printing and
            // Done fall into the else branch and show no actions.
            when (state) {
                is RemarkUiState.ErrorCode -> {
                    Spacer(Modifier.height(Dimens.spaceLg))
                    PrimaryCta(
                        text = stringResource(R.string.remark_action_retry_scan),
                        onClick = viewModel::reset,
                    )
                }
                is RemarkUiState.ErrorPrinter -> {
                    Spacer(Modifier.height(Dimens.spaceLg))
                    // Retry reprints the code carried by the error state, and the tap does nothing
                    // when that code is null. The data row stays hidden in this state even when a
                    // code exists, because visual returns a null code for ErrorPrinter.
                    PrimaryCta(
                        text = stringResource(R.string.remark_action_retry_print),
                        onClick = { state.code?.let(viewModel::print) },
                    )
                    Spacer(Modifier.height(Dimens.spaceSm))
                    // Cancel calls the same reset that retry scan uses.
                    GhostCta(
                        text = stringResource(R.string.action_cancel),
                        onClick = viewModel::reset,
                    )
                }
                is RemarkUiState.NoPrinter -> {
                    Spacer(Modifier.height(Dimens.spaceLg))
                    PrimaryCta(
                        text = stringResource(R.string.remark_action_open_settings),
                        onClick = onOpenSettings,
                    )
                }
                else -> Unit
            }
        }
    }
}

@Composable
private fun StatusIcon(
    icon: ImageVector,
    color: Color,
    diameter: Dp,
) {
    // The outer box fixes the overall size at diameter and insets its children by spaceXs. Its
    // children are stacked, and the icon is declared last, so it is drawn on top of the backdrop.
    Box(
        modifier = Modifier.size(diameter).padding(Dimens.spaceXs),
        contentAlignment = Alignment.Center,
    ) {
        // Soft circular backdrop tinted with the state color behind the glyph.
        Box(
            modifier = Modifier.fillMaxSize().padding(Dimens.spaceXxs),
            contentAlignment = Alignment.Center,
        ) {
            // The card has empty content, so only its circle shape shows. Its fill is the state
            // tint at 0.12 alpha.
            Card(
                modifier = Modifier.fillMaxSize(),
                shape = CircleShape,
                colors =
                    CardDefaults.cardColors(containerColor = color.copy(alpha = 0.12f)),
                elevation = CardDefaults.cardElevation(defaultElevation = Dimens.elevFlat),
            ) {}
        }
        // The glyph size is half the diameter and ignores the paddings above: a 96 dp diameter,
        // for example, gives a 48 dp icon centered over the disc.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(diameter * 0.5f),
            tint = color,
        )
    }
}

@Composable
private fun DataRow(
    gtin: String,
    serial: String,
) {
    // This card sits on surfaceVariant so the code block stands apart from the surface-colored
    // hero card around it.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors =
            CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
        elevation = CardDefaults.cardElevation(defaultElevation = Dimens.elevCard),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
            horizontalAlignment = Alignment.Start,
        ) {
            // The GTIN label is a fixed literal, while the serial label is localized.
            DataLine(label = "GTIN", value = gtin)
            DataLine(label = stringResource(R.string.remark_label_serial), value = serial)
        }
    }
}

@Composable
private fun DataLine(
    label: String,
    value: String,
) {
    // SpaceBetween pins the label to the start and the value to the end of the row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The theme's titleMedium goes through tnum and is then forced to a monospace family, so
        // every character of the GTIN and serial takes equal width.
        Text(
            text = value,
            style = tnum(MaterialTheme.typography.titleMedium).copy(fontFamily = FontFamily.Monospace),
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}

@Composable
private fun PrimaryCta(
    text: String,
    onClick: () -> Unit,
) {
    // The button fills the width with a minimum height of Dimens.targetSecondary. Because heightIn
    // sets only a minimum, the button can still grow if its text wraps.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary),
    ) {
        Text(text = text, style = MaterialTheme.typography.titleMedium)
    }
}

@Composable
private fun GhostCta(
    text: String,
    onClick: () -> Unit,
) {
    // Sizing matches PrimaryCta, but the outlined style marks the lower-emphasis action. In this
    // file it is used only for cancel after a printer error.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetSecondary),
    ) {
        Text(text = text, style = MaterialTheme.typography.titleMedium)
    }
}

/**
 * A null code hides the GTIN/serial row in StatusHero, while icon and color together form the icon
 * animation key.
 */
private data class RemarkVisual(
    val icon: ImageVector,
    val color: Color,
    val title: String,
    val subtitle: String,
    val code: CrptCode?,
)

/** Per-state icon, color and copy. */
@Composable
private fun visual(
    state: RemarkUiState,
    warning: Color,
): RemarkVisual {
    /**
     * This function is composable because stringResource needs the current composition to resolve
     * strings.
     */
    val colors = MaterialTheme.colorScheme
    /**
     * The when has no else branch, so it compiles only while every RemarkUiState subtype is
     * covered. A new subtype needs a branch here, and it shows no buttons in StatusHero unless a
     * case is added there too.
     */
    return when (state) {
        is RemarkUiState.Idle ->
            RemarkVisual(
                icon = Icons.Filled.QrCodeScanner,
                color = colors.primary,
                title = stringResource(R.string.remark_state_idle_title),
                subtitle = stringResource(R.string.remark_state_idle_subtitle),
                code = null,
            )
        is RemarkUiState.Scanned ->
            RemarkVisual(
                icon = Icons.Filled.QrCodeScanner,
                color = colors.primary,
                title = stringResource(R.string.remark_state_scanned_title),
                subtitle = stringResource(R.string.remark_state_scanned_subtitle),
                code = state.code,
            )
        is RemarkUiState.Printing ->
            RemarkVisual(
                icon = Icons.Filled.Print,
                color = colors.primary,
                title = stringResource(R.string.wms_container_printing),
                subtitle = stringResource(R.string.remark_state_printing_subtitle),
                code = state.code,
            )
        is RemarkUiState.Done ->
            RemarkVisual(
                icon = Icons.Filled.CheckCircle,
                color = colors.tertiary,
                title = stringResource(R.string.remark_state_done_title),
                subtitle = stringResource(R.string.remark_state_done_subtitle),
                code = state.code,
            )
        is RemarkUiState.ErrorCode ->
            RemarkVisual(
                icon = Icons.Filled.ErrorOutline,
                color = colors.error,
                title = stringResource(R.string.remark_state_error_code_title),
                subtitle = state.message,
                code = null,
            )
        is RemarkUiState.ErrorPrinter ->
            RemarkVisual(
                icon = Icons.Filled.Print,
                color = warning,
                title = stringResource(R.string.error_printer_unavailable),
                subtitle = state.message,
                code = null,
            )
        is RemarkUiState.NoPrinter ->
            RemarkVisual(
                icon = Icons.Filled.Print,
                color = colors.error,
                title = stringResource(R.string.remark_state_no_printer_title),
                subtitle = stringResource(R.string.remark_state_no_printer_subtitle),
                code = null,
            )
    }
}
