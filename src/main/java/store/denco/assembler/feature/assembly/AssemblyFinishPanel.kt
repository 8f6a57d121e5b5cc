/*
 * Three composables render the assembly finishing flow from one AssemblyUiState snapshot: the
 * bottom progress panel, the print-received screen and the start button. They keep no state of
 * their own beyond two animated floats. Every enabled flag, spinner and hint is recomputed from
 * the state on each recomposition, and user actions leave only through the callback parameters.
 * The progress panel allows printing only when the order is assembled, packed, claimed and not yet
 * printed. PrintReceivedScreen draws only once a print outcome exists, and it gates Finish & Ship
 * on printGatePassed. The print and finish buttons fire a long-press haptic before calling their
 * callback.
 */
package store.denco.assembler.feature.assembly

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import store.denco.assembler.R
import store.denco.assembler.ui.component.PrintVerdictCard
import store.denco.assembler.ui.component.StickerList
import store.denco.assembler.ui.motion.rememberMotionEnabled
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens

/**
 * Bottom panel with the collected count, a percentage, an animated bar, the mark-all and print
 * buttons, and a hint explaining why printing is blocked.
 */
@Composable
fun AssemblyProgressPanel(
    state: AssemblyUiState,
    onMarkAll: () -> Unit,
    onPrint: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val motionEnabled = rememberMotionEnabled()
    val haptic = LocalHapticFeedback.current

    // With motion off, tween(0) makes the bar jump straight to its target. The same
    // animateFloatAsState call is kept rather than being skipped, so the composition has the same
    // shape either way.
    val animatedProgress by animateFloatAsState(
        targetValue = state.progress,
        animationSpec = if (motionEnabled) tween(250) else tween(0),
        label = "progress",
    )

    // Printing is possible only once everything is assembled, packed and claimed,
    // and no label has been printed yet.
    val readyToPrint =
        state.allAssembled && state.packed && state.assembly != null && state.printOutcome == null
    // readyToPrint alone drives the hint further down, while this flag also excludes an in-flight
    // print. While state.printing is true, the button is therefore disabled, yet no hint is shown,
    // because the hint also requires !printing.
    val printEnabled = readyToPrint && !state.printing

    // Animates between the two Dimens heights as raw dp floats. graphicsLayer multiplies by
    // density to get pixels: a hypothetical 4 dp at density 2.5 gives a shadow elevation of 10 px.
    val elevation by animateFloatAsState(
        targetValue = if (printEnabled) Dimens.elevCardSelected.value else Dimens.elevFlat.value,
        animationSpec = if (motionEnabled) tween(240) else tween(0),
        label = "btnElev",
    )

    // The panel height is fixed to the sum of two Dimens values and does not grow with content.
    // The count row, bar, button row and optional hint line must all fit inside it.
    Surface(
        modifier =
            modifier
                .fillMaxWidth()
                .height(Dimens.progressPanelHeight + Dimens.finishPanelExtra),
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Dimens.spaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tabular numerals for the collected count.
                Text(
                    text =
                        stringResource(
                            R.string.assembly_collected_of_qty,
                            state.collectedCount,
                            state.totalCount,
                        ),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = Dimens.textCriticalNumber,
                    style = MaterialTheme.typography.titleSmall.tnum(),
                )
                // The percentage is truncated, not rounded, and no clamping happens here. A
                // progress of 0.999 shows 99%, and 100% appears only at exactly 1.0. The text
                // follows the raw progress, while the bar below follows the animated value.
                Text(
                    text = "${(state.progress * 100f).toInt()}%",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium.tnum(),
                )
            }

            // The lambda form reads animatedProgress during drawing, so the bar eases toward
            // state.progress over 250 ms when motion is enabled.
            LinearProgressIndicator(
                progress = { animatedProgress },
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(Dimens.spaceXs)
                        .clip(MaterialTheme.shapes.large),
                color =
                    if (state.allAssembled) {
                        // Once everything is assembled, the bar switches from the primary colour
                        // to tertiary to signal completion.
                        MaterialTheme.colorScheme.tertiary
                    } else {
                        MaterialTheme.colorScheme.primary
                    },
                trackColor = MaterialTheme.colorScheme.surfaceVariant,
            )

            // Mark all assembled + gated on-site print.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // secondary-weight action -> target-secondary
                if (state.canMarkAll) {
                    // The button is present only when canMarkAll is true. It is disabled when
                    // everything is already assembled or the product list is empty, so an empty
                    // order shows it greyed out rather than hiding it.
                    OutlinedButton(
                        onClick = onMarkAll,
                        modifier = Modifier.height(Dimens.targetSecondary),
                        enabled = !state.allAssembled && state.products.isNotEmpty(),
                        contentPadding = PaddingValues(horizontal = Dimens.spaceSm),
                    ) {
                        // The button is icon-only, so this contentDescription is its only
                        // accessible label.
                        Icon(
                            imageVector = Icons.Filled.Inventory2,
                            contentDescription = stringResource(R.string.assembly_mark_all_assembled),
                        )
                    }
                }
                // On-site label print.
                Button(
                    onClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        onPrint()
                    },
                    modifier =
                        Modifier
                            .weight(1f)
                            .height(Dimens.targetPrimary) // main action -> target-primary
                            .graphicsLayer { shadowElevation = elevation * density },
                    enabled = printEnabled,
                    shape = MaterialTheme.shapes.medium,
                    colors =
                        ButtonDefaults.buttonColors(
                            disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                            disabledContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                        ),
                    contentPadding = PaddingValues(horizontal = Dimens.spaceSm),
                ) {
                    // While printing, a spinner and progress text replace the print icon and
                    // label. printEnabled has already disabled the button, which blocks a second
                    // tap.
                    if (state.printing) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(PrimitiveTokens.spacing6),
                            color = MaterialTheme.colorScheme.onPrimary,
                            strokeWidth = PrimitiveTokens.spacing05,
                        )
                        Spacer(Modifier.width(Dimens.spaceXs))
                        Text(
                            text = stringResource(R.string.print_in_progress),
                            style = MaterialTheme.typography.titleMedium,
                        )
                    } else {
                        // The icon has a null description because the label text beside it already
                        // names the action.
                        Icon(imageVector = Icons.Filled.Print, contentDescription = null)
                        Spacer(Modifier.width(Dimens.spaceXs))
                        Text(
                            text = stringResource(R.string.print_labels_action),
                            textAlign = TextAlign.Center,
                            maxLines = 2,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                }
            }

            // Surface the reason the label print is gated.
            if (!readyToPrint && !state.printing) {
                // The value is copied to a local so the null check below smart-casts it to
                // non-null for use as the format argument.
                val claimBlockReason = state.claimBlockReason
                // Branch order sets the priority. A claim failure wins over everything else, then
                // a missing assembly, then assembled-but-unpacked; any other blocked case falls to
                // the collect hint. For example, with assembly null and a claim reason set, the
                // claim-failed text is shown, not the needs-start text.
                val hint =
                    when {
                        // The assembly could not be claimed; show the reason.
                        claimBlockReason != null ->
                            stringResource(R.string.print_claim_failed, claimBlockReason)
                        state.assembly == null -> stringResource(R.string.print_needs_start)
                        state.allAssembled && !state.packed ->
                            stringResource(R.string.print_needs_packing)
                        else -> stringResource(R.string.print_needs_collect)
                    }
                Text(
                    text = hint,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

/**
 * Full-screen print-received surface. Shows the print verdict and the printed
 * stickers, and enables the Finish & Ship button only once the print gate has
 * passed. Renders nothing while there is no print outcome.
 */
@Composable
fun PrintReceivedScreen(
    state: AssemblyUiState,
    onConfirmVerdict: () -> Unit,
    onReprint: () -> Unit,
    onFinish: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // With no print outcome, the early return makes this composable emit nothing, so callers can
    // place it unconditionally.
    val printOutcome = state.printOutcome ?: return
    val haptic = LocalHapticFeedback.current

    Column(
        modifier =
            modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(Dimens.spaceMd),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMd),
    ) {
        // Print verdict with confirm and reprint actions.
        PrintVerdictCard(
            artifacts = printOutcome.artifacts,
            confirmed = state.operatorConfirmed,
            onConfirm = onConfirmVerdict,
            onReprint = onReprint,
        )

        // Printed stickers, for visual verification.
        StickerList(printOutcome.stickers)

        // Finish & Ship, disabled until the print gate passes; shows progress while finishing.
        val canFinish = state.printGatePassed && !state.finishing
        // The button is enabled only when printGatePassed is true and no finish is running. The
        // haptic fires before onFinish, so feedback is immediate even if finishing takes time.
        Button(
            onClick = {
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                onFinish()
            },
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(Dimens.targetPrimary), // main action -> target-primary
            enabled = canFinish,
            shape = MaterialTheme.shapes.medium,
            colors =
                ButtonDefaults.buttonColors(
                    disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                    disabledContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                ),
        ) {
            // While finishing, a spinner and progress text replace the ship icon. canFinish is
            // false at the same time, so the button cannot be pressed again.
            if (state.finishing) {
                CircularProgressIndicator(
                    modifier = Modifier.size(PrimitiveTokens.spacing6),
                    color = MaterialTheme.colorScheme.onPrimary,
                    strokeWidth = PrimitiveTokens.spacing05,
                )
                Spacer(Modifier.width(Dimens.spaceXs))
                Text(
                    text = stringResource(R.string.assembly_shipping_in_progress),
                    style = MaterialTheme.typography.titleMedium,
                )
            } else {
                Icon(imageVector = Icons.Filled.LocalShipping, contentDescription = null)
                Spacer(Modifier.width(Dimens.spaceXs))
                Text(
                    text = stringResource(R.string.assembly_finish_and_ship_action),
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }

        // This hint is shown only while the gate is unpassed and no finish is running. Once
        // finishing starts, the spinner inside the button is the only status shown.
        if (!state.printGatePassed && !state.finishing) {
            Text(
                text = stringResource(R.string.finish_needs_print),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * Start button; disabled and showing a spinner while the claim is in progress.
 */
@Composable
fun StartAssemblyButton(
    claiming: Boolean,
    onStart: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The button is disabled for as long as claiming is true, so repeated taps cannot call onStart
    // again mid-claim.
    Button(
        onClick = onStart,
        modifier =
            modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXs)
                .height(Dimens.targetMain), // anchor / main action -> target-main
        enabled = !claiming,
        shape = MaterialTheme.shapes.medium,
    ) {
        if (claiming) {
            // This spinner uses the indicator's default size, unlike the sized spinners in the
            // other two buttons, and it replaces both the icon and the label.
            CircularProgressIndicator(color = MaterialTheme.colorScheme.onPrimary)
        } else {
            Icon(imageVector = Icons.Filled.PlayArrow, contentDescription = null)
            Text(
                text = stringResource(R.string.start_assembly),
                modifier = Modifier.padding(start = Dimens.spaceXs),
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}
