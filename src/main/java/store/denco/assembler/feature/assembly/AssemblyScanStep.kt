/*
 * Renders the collect step of assembly for the active product, plus a full-screen blocker shown
 * when the wrong item is scanned. ScanCollectStep reads everything it shows from AssemblyUiState
 * and reports user actions only through its callbacks: a manual confirm, a typed code, or a
 * problem tied to the product's databaseId. Its only local state is the manual-entry dialog flag,
 * the dialog's text, and the success-flash animation value. The flash is keyed on state.scanNonce,
 * so the caller must change the nonce on every scan for the flash to replay. The top-level lambdas
 * at the end are ready-made label slots for buttons and dialogs elsewhere.
 */
package store.denco.assembler.feature.assembly

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import coil.compose.AsyncImage
import store.denco.assembler.R
import store.denco.assembler.ui.component.ScanReadyAffordance
import store.denco.assembler.ui.component.photoFrame
import store.denco.assembler.ui.motion.rememberMotionEnabled
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.util.trimScan
import androidx.compose.foundation.layout.RowScope

/**
 * Stateless toward the assembly flow: it never changes AssemblyUiState itself, and every action
 * leaves through one of the three callbacks.
 */
@Composable
fun ScanCollectStep(
    state: AssemblyUiState,
    onManualConfirm: () -> Unit,     // confirm the position without a code
    onSubmitCode: (String) -> Unit,  // submit a typed code
    onProblem: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // With no active product the whole step composes nothing, including the dialog, and no
    // remembered state below this line is created.
    val product = state.activeProduct ?: return
    // A missing quantity counts as one unit, so the step shows ×1 and 0/1 progress rather than
    // failing.
    val qtyTotal = product.quantity ?: 1
    // Progress is looked up by databaseId and defaults to 0 when that product has no entry yet.
    val qtyDone = state.qtyDone[product.databaseId] ?: 0
    // Shown as a 1-based index, so with collectedCount 2 and totalCount 5 the heading reads
    // position 3 of 5.
    val position = state.collectedCount + 1

    // Plain remember, so the dialog flag survives recomposition but is lost when the activity is
    // recreated.
    var showManualEntry by remember { mutableStateOf(false) }

    // Success flash on each accepted scan: 600 ms fade; skipped when motion is reduced.
    val motionEnabled = rememberMotionEnabled()
    // Starts at 0, so the tint overlay below is absent until an accepted scan drives it up.
    val pulseAlpha = remember { Animatable(0f) }
    // A new nonce cancels any running flash and starts this block again, so two accepted scans in
    // a row each flash from 0.5 down to 0 over 600 ms. The outcome is read when the effect starts.
    // With motion off the value stays at 0 and the tint is never drawn.
    LaunchedEffect(state.scanNonce) {
        if (!motionEnabled) return@LaunchedEffect
        val outcome = state.scanOutcome
        if (outcome is ScanOutcome.Accepted) {
            pulseAlpha.snapTo(0.5f)
            pulseAlpha.animateTo(0f, tween(600))
        }
    }

    // Null for every outcome other than Excess, which hides the already-collected hint.
    val excess = state.scanOutcome as? ScanOutcome.Excess

    // The tint Box is declared after the Column, so it draws on top of the scrolling content.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(Dimens.SpaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMd),
            horizontalAlignment = Alignment.Start,
        ) {
            // Uses tabular digits like the other counters, so the heading width stays stable as
            // the index changes.
            Text(
                text = stringResource(R.string.assembly_position_index, position, state.totalCount),
                style = MaterialTheme.typography.titleMedium.tnum(),
                fontSize = Dimens.TextCriticalNumber,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            // Product photo, centered horizontally.
            AsyncImage(
                model = product.imageUrlHd ?: product.imageUrl,
                contentDescription = product.productName,
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .photoFrame(Dimens.PhotoScanStep)
                    .clip(RoundedCornerShape(Dimens.RadiusPhoto))
                    .background(MaterialTheme.colorScheme.surfaceVariant),
            )

            // Product name, up to three lines with ellipsis.
            Text(
                product.productName ?: "—",
                style = MaterialTheme.typography.titleLarge,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )

            // Barcode to compare against, in a bold monospace font with a small label.
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXxs)) {
                Text(
                    text = stringResource(R.string.assembly_barcode_compare_label),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    text = product.barcode?.takeIf { it.isNotBlank() } ?: "—",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 2,
                    overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                )
            }

            // Quantity to collect `×N` and progress side by side. Tabular digits keep
            // the numbers from shifting horizontally.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Column(verticalArrangement = Arrangement.Top) {
                    Text(
                        stringResource(R.string.assembly_need_to_collect_label),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Text(
                        text = "×$qtyTotal",
                        style = MaterialTheme.typography.displaySmall.tnum(),
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
                // Turns tertiary once the collected count reaches the target, for example 2 of 2,
                // and stays tertiary if it goes past it.
                Text(
                    stringResource(R.string.assembly_collected_of_qty, qtyDone, qtyTotal),
                    style = MaterialTheme.typography.titleMedium.tnum(),
                    fontSize = Dimens.TextCriticalNumber,
                    fontWeight = FontWeight.Bold,
                    color = if (qtyDone >= qtyTotal) MaterialTheme.colorScheme.tertiary
                            else MaterialTheme.colorScheme.onSurface,
                )
            }

            // Excess-scan hint: the item has already been collected.
            if (excess != null) {
                // Shown only while the latest outcome is Excess. The next outcome of another kind
                // hides it again.
                Surface(
                    color = MaterialTheme.colorScheme.tertiaryContainer,
                    shape = RoundedCornerShape(Dimens.RadiusSm),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // Both format arguments take the quantity carried by the Excess outcome.
                    Text(
                        stringResource(R.string.assembly_already_collected_x, excess.qty, excess.qty),
                        color = MaterialTheme.colorScheme.onTertiaryContainer,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(Dimens.SpaceSm),
                    )
                }
            }

            ScanReadyAffordance()
            Text(
                text = stringResource(R.string.scan_prompt_sku),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            Spacer(Modifier.height(Dimens.SpaceXs))
            // Only opens the dialog. Nothing is confirmed or submitted until a choice is made
            // inside it.
            OutlinedButton(
                onClick = { showManualEntry = true },
                modifier = Modifier.fillMaxWidth().height(Dimens.TargetSecondary),
            ) { Text(stringResource(R.string.assembly_manual_entry)) }

            // Passes the active product's databaseId so the caller knows which position the
            // problem belongs to.
            TextButton(
                onClick = { onProblem(product.databaseId) },
                modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.TargetMain),
            ) { Text(stringResource(R.string.assembly_test_mode_problem)) }
        }

        // Full-screen tint over the step while the success flash is running.
        if (pulseAlpha.value > 0f) {
            // matchParentSize sizes the tint to the Box without changing how the Box is measured.
            // It is composed only while the alpha is above 0, so nothing is layered over the step
            // when idle.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(
                        MaterialTheme.colorScheme.tertiary.copy(alpha = pulseAlpha.value),
                    ),
            )
        }
    }

    // The dialog sits outside the Box and is composed only while the flag is set.
    if (showManualEntry) {
        // Remembered inside the if block, so the text leaves composition when the dialog closes
        // and a reopened dialog starts empty.
        var text by remember { mutableStateOf("") }
        // Tapping outside or pressing back only closes the dialog. The no-code button closes it
        // and then calls onManualConfirm, so only that button confirms the position without a
        // code.
        AlertDialog(
            onDismissRequest = { showManualEntry = false },
            confirmButton = {
                // Typed codes are trimmed the same way as scanned ones.
                TextButton(
                    onClick = {
                        if (text.isNotBlank()) {
                            // Blank input is blocked twice: the button is disabled and the click
                            // handler checks again. The dialog is closed before the code is handed
                            // to the caller.
                            showManualEntry = false
                            onSubmitCode(text.trimScan())
                        }
                    },
                    enabled = text.isNotBlank(),
                    modifier = Modifier.heightIn(min = Dimens.TargetMin),
                ) { Text(stringResource(R.string.assembly_submit)) }
            },
            dismissButton = {
                TextButton(
                    onClick = { showManualEntry = false; onManualConfirm() },
                    modifier = Modifier.heightIn(min = Dimens.TargetMin),
                ) { Text(stringResource(R.string.assembly_manual_entry_no_code)) }
            },
            title = { Text(stringResource(R.string.assembly_manual_entry)) },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMd),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        stringResource(R.string.assembly_manual_entry_detail),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Single line, so the Enter key cannot add newlines to the code.
                    OutlinedTextField(
                        value = text,
                        onValueChange = { text = it },
                        label = { Text(stringResource(R.string.assembly_manual_entry_label)) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // The current-position reminder is skipped when the product has no name.
                    product.productName?.let {
                        Text(
                            stringResource(R.string.assembly_current_position, it),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            },
        )
    }
}

// Full-screen wrong-item blocker. Tapping anywhere on it dismisses it.
@Composable
fun WrongItemOverlay(
    neededName: String?,
    onDismiss: () -> Unit,
) {
    // The whole surface is clickable, so a tap anywhere calls onDismiss. When the overlay is shown
    // depends entirely on the caller.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.error)
            .clickable { onDismiss() },
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.SpaceLg),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMd),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // No content description, because the title text below carries the message for
            // accessibility.
            Icon(
                imageVector = Icons.Filled.Warning,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onError,
                modifier = Modifier.size(Dimens.PhotoThumb),
            )
            Text(
                text = stringResource(R.string.assembly_wrong_item_title),
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onError,
                textAlign = TextAlign.Center,
            )
            // When the needed product's name is unknown, only the title and the scan hint are
            // shown.
            if (neededName != null) {
                Text(
                    text = stringResource(R.string.assembly_wrong_item_needed, neededName),
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onError,
                    textAlign = TextAlign.Center,
                )
            }
            // The hint uses onError at 80% alpha to rank it below the title while keeping the same
            // color family.
            Text(
                text = stringResource(R.string.assembly_wrong_item_scan_hint),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onError.copy(alpha = 0.8f),
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * The RowScope receiver lets these lambdas be passed straight into content slots of Material
 * buttons, which are declared as RowScope.() -> Unit.
 */
val inspectorActionManualButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.inspector_action_manual))
}

val positionProblemActionText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.position_problem_action))
}

/**
 * No receiver, so these fit slots typed () -> Unit, such as a dialog title.
 */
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
