/*
 * Drives the marking screen, where codes are scanned against an order. It collects
 * MarkingViewModel's UI state, sends scanner input to the view model and plays feedback for each
 * verdict. Scans reach the view model in a fixed order: first the ones parked in
 * ScanBus.drainPending, then the live ScanBus.flow. The screen shows an order header with attached
 * and required counts, a status card whose text is chosen by precedence, buttons that call
 * detachLast and reset, and a scan hint. Back calls onClose; the composables themselves only read
 * state.
 */
package store.denco.assembler.feature.marking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.marking.Tone
import store.denco.assembler.data.scan.ScanBus
import store.denco.assembler.data.scan.rememberScanFeedback
import store.denco.assembler.ui.component.ScanReadyAffordance
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.component.editClosedUnaccepted
import store.denco.assembler.ui.component.mpLines
import store.denco.assembler.ui.theme.Dimens

@Composable
fun MarkingScreen(
    onClose: () -> Unit,
    viewModel: MarkingViewModel = hiltViewModel(),
) {
    // Values are collected only while the lifecycle is at least STARTED, and each new state
    // triggers recomposition.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Scanner intake: first drain the scans parked before this screen mounted, then consume
    // the live feed.
    LaunchedEffect(Unit) {
        // The Unit key runs this effect once per entry into composition. Parked items carry their
        // value in .code, while the flow emits the code itself. Draining before collecting keeps
        // earlier scans ahead of live ones.
        ScanBus.drainPending().forEach { viewModel.onScan(it.code) }
        // collect suspends for as long as the effect stays in composition and is cancelled when
        // the screen leaves.
        ScanBus.flow.collect { viewModel.onScan(it) }
    }

    // The nonce, not the latest verdict, retriggers the feedback, so each verdict plays once.
    val scanFeedback = rememberScanFeedback()
    // Keyed on the nonce, so the effect restarts only when a new verdict is issued. Two identical
    // verdicts in a row still play twice.
    LaunchedEffect(state.verdictNonce) {
        // The guard skips the run while the nonce is still 0, so no sound or vibration plays when
        // the screen mounts.
        if (state.verdictNonce > 0) scanFeedback(state.verdictAccepted)
    }

    ScreenScaffold(
        title = stringResource(R.string.marking_title),
        onBack = onClose,
    ) { inner ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .padding(Dimens.SpaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMd),
        ) {
            // The header appears only once an order is known. A null orderNumber falls back to the
            // database id: databaseId 42 shows "№ 42".
            state.order?.let { order ->
                OrderHeaderCard(
                    marketplace = order.marketplaceName
                        ?: stringResource(R.string.marking_marketplace_fallback),
                    orderNumber = order.orderNumber ?: "№ ${order.databaseId}",
                    attached = state.attached,
                    required = state.required,
                )
            }

            StatusCard(state = state)

            // Scans dropped while a request was in flight.
            if (state.dropped > 0) {
                Text(
                    text = stringResource(R.string.marking_dropped_scans, state.dropped),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.error,
                )
            }

            // The detach button is present only while the view model reports canDetach.
            if (state.canDetach) {
                OutlinedButton(
                    onClick = viewModel::detachLast,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Dimens.TargetSecondary),
                ) { Text(stringResource(R.string.marking_remove_last_code)) }
            }

            // "Next order" is offered once there is an outcome or a refusal.
            if (state.outcome != null || state.refusal != null) {
                // reset is offered only when an outcome or refusal is showing.
                Button(
                    onClick = viewModel::reset,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Dimens.TargetMain),
                ) { Text(stringResource(R.string.marking_next_order)) }
            }

            // The hint repeats the count-to-go while an order is open, so it can be read next to
            // the scan affordance.
            ScanReadyAffordance(hint = scanHint(state))
        }
    }
}

/** The order in hand: marketplace, order number, the attached/required count and its progress. */
@Composable
private fun OrderHeaderCard(
    marketplace: String,
    orderNumber: String,
    attached: Int,
    required: Int,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(Dimens.SpaceMd),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
        ) {
            Text(
                text = marketplace,
                style = MaterialTheme.typography.labelLarge,
            )
            Text(
                text = orderNumber,
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(
                text = "$attached / $required",
                style = MaterialTheme.typography.displaySmall,
                fontWeight = FontWeight.Bold,
            )
            // The bar is hidden when required is 0, which avoids dividing by zero. For 3 of 5
            // codes the bar shows 0.6.
            if (required > 0) {
                LinearProgressIndicator(
                    progress = { attached.toFloat() / required.toFloat() },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * The screen's state in words, in order of precedence: a local in-flight marker, the last
 * scan's refusal, a request outcome, the completion banner, the no-order prompt, and the
 * count-to-go. Plus the mp lines, shown only while an order is open and no request is in flight.
 */
@Composable
private fun StatusCard(state: MarkingUiState) {
    // when takes the first matching branch. Any busy value therefore hides a refusal or outcome
    // until the request finishes.
    val (title, details) = when {
        state.busy == MarkingBusy.Resolve ->
            stringResource(R.string.marking_status_resolving_title) to emptyList<String>()

        state.busy == MarkingBusy.Attach -> stringResource(R.string.marking_status_saving_title) to
            listOf(stringResource(R.string.marking_status_saving_hint))

        state.busy == MarkingBusy.Detach ->
            stringResource(R.string.marking_status_detaching_title) to emptyList<String>()

        state.busy == MarkingBusy.Replace ->
            stringResource(R.string.marking_status_replacing_title) to emptyList<String>()

        // A Warn tone is shown as a duplicate; any other tone gets the generic refused title.
        state.refusal != null -> {
            val refusal = state.refusal
            val title = if (refusal.tone == Tone.Warn) {
                stringResource(R.string.marking_status_duplicate_title)
            } else {
                stringResource(R.string.marking_status_refused_title)
            }
            // A null message is dropped, and a blank hint becomes null through ifBlank and is
            // dropped too. The list can therefore hold zero, one or two lines.
            title to listOfNotNull(refusal.message, refusal.hint.ifBlank { null })
        }

        // The failure reason is shown as given, above the generic push-failed hint.
        state.outcome is MarkingOutcome.PushFailed -> {
            val realReason = state.outcome.reason
            stringResource(R.string.marking_status_push_failed_title) to
                listOf(realReason, stringResource(R.string.marking_push_failed_hint))
        }

        // confirmed only changes the wording of the first line. Both cases go on to the
        // next-sticker hint.
        state.outcome is MarkingOutcome.Accepted -> {
            val line =
                if (state.outcome.confirmed) stringResource(R.string.marking_confirmed_line)
                else stringResource(R.string.marking_unconfirmed_line)
            stringResource(R.string.marking_status_accepted_title) to
                listOf(line, stringResource(R.string.marking_next_sticker_hint))
        }

        state.outcome is MarkingOutcome.NoCodes -> {
            stringResource(R.string.marking_status_no_codes_title) to listOf(
                stringResource(R.string.marking_no_codes_line),
                stringResource(R.string.marking_next_sticker_hint),
            )
        }

        // full is checked before order == null, so the completion banner wins even if no order is
        // held.
        state.full -> stringResource(R.string.marking_complete) to
            listOf(
                stringResource(R.string.marking_full_line),
                stringResource(R.string.marking_next_sticker_hint),
            )

        state.order == null ->
            stringResource(R.string.marking_status_scan_sticker_title) to
                listOf(stringResource(R.string.marking_scan_sticker_hint))

        // If an order is open and none of the branches above match, left == 0 shows the completion
        // title with no detail lines.
        state.left == 0 ->
            stringResource(R.string.marking_complete) to emptyList<String>()

        else ->
            stringResource(R.string.marking_status_scanning_title) to
                listOf(stringResource(R.string.marking_codes_left, state.left))
    }
    // The mp lines yield the card while a request is in flight or no order is open.
    val mpLine = if (state.busy == null && state.order != null) state.mp else null
    // mpLines receives null whenever the card must hide mp lines, so that case is decided here
    // rather than inside mpLines.
    val mpLineLines = mpLines(mpLine)
    // Error-styled for a stopping refusal, a failed push, a rejected mp status, or an edit
    // window closed without acceptance.
    val isError = state.refusal?.tone == Tone.Stop ||
        state.outcome is MarkingOutcome.PushFailed ||
        mpLine?.status == "rejected" ||
        mpLine.editClosedUnaccepted()
    // Error container colours are used when isError holds. Otherwise the card takes the default
    // card colours.
    val style = if (isError) {
        CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.errorContainer,
            contentColor = MaterialTheme.colorScheme.onErrorContainer,
        )
    } else {
        CardDefaults.cardColors()
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = style,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.SpaceLg),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceXs),
        ) {
            // The title is drawn first, then the status details, then any mp lines, in that order.
            Text(
                text = title,
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
            )
            (details + mpLineLines).forEach { line ->
                Text(
                    text = line,
                    color = Color.Unspecified,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
    }
}

/** The hint shown in the scan affordance. */
@Composable
private fun scanHint(state: MarkingUiState): String = when {
    // Busy comes first, so the count is hidden while a request runs, matching the status card.
    state.busy != null -> stringResource(R.string.marking_hint_busy)
    // The count shows only while an order is open and no outcome is set. Every other case,
    // including a refusal with no order, falls through to the sticker hint.
    state.outcome == null && state.order != null ->
        if (state.left == 0) stringResource(R.string.marking_complete)
        else stringResource(R.string.marking_codes_left, state.left)
    else -> stringResource(R.string.marking_hint_scan_sticker)
}
