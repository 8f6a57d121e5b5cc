/*
 * Turns a pick row's status into colours and a localized result line for the picking screen. The
 * private target functions test problem, then awaiting place, then done, then partial, so the
 * first match wins: a row with a problem shows problem ink even when it is also done. The public
 * colour functions animate toward that target with PickMotion.state(). stopStripe and mutedInk
 * reuse the same status checks, while outcomeText picks one string from the row counts and the
 * pending-scan flag.
 */
package store.denco.assembler.feature.picking.component

import android.content.Context

import androidx.compose.animation.animateColorAsState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity

import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.feature.picking.PickMotion
import store.denco.assembler.feature.picking.RowPickState
import store.denco.assembler.feature.picking.awaitingPlace
import store.denco.assembler.feature.picking.hasProblem
import store.denco.assembler.feature.picking.isClosed
import store.denco.assembler.feature.picking.hereOrdered
import store.denco.assembler.feature.picking.herePicked
import store.denco.assembler.feature.picking.pickState
import store.denco.assembler.feature.picking.pickedUnits
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.PickInk
import store.denco.assembler.ui.theme.localDencoWarning

/**
 * Rows in none of the four states fall back to onSurface, the ordinary text colour.
 */
@Composable
private fun stopInkTarget(dto: MobilePickRowDto): Color {
    // Reads the surface tone; the value is not used.
    MaterialTheme.colorScheme.surface.red
    return when {
        dto.hasProblem() -> PickInk.problem
        dto.awaitingPlace() -> localDencoWarning.current.warning
        dto.pickState() == RowPickState.Done -> PickInk.done
        dto.pickState() == RowPickState.Partial -> localDencoWarning.current.warning
        else -> MaterialTheme.colorScheme.onSurface
    }
}

@Composable
fun stopInk(row: MobilePickRowDto): Color =
    animateColorAsState(
        targetValue = stopInkTarget(row),
        animationSpec = PickMotion.state(),
        label = "stopInk",
    ).value

/**
 * Returns the surface colour for every row; the row itself is never read.
 */
@Composable
private fun stopContainerTarget(dto: MobilePickRowDto): Color = MaterialTheme.colorScheme.surface

@Composable
fun stopContainer(row: MobilePickRowDto): Color =
    animateColorAsState(
        targetValue = stopContainerTarget(row),
        animationSpec = PickMotion.state(),
        label = "stopContainer",
    ).value

/** Left-edge status stripe colour; null leaves the row without a stripe. */
@Composable
fun stopStripeTarget(row: MobilePickRowDto): Color? {
    // Reads the surface tone; the value is not used.
    MaterialTheme.colorScheme.surface.red
    return when {
        row.hasProblem() -> PickInk.problem
        row.awaitingPlace() -> localDencoWarning.current.warning
        row.pickState() == RowPickState.Done -> PickInk.done
        row.pickState() == RowPickState.Partial -> localDencoWarning.current.warning
        else -> null
    }
}

/** Muted ink for neutral rows; in dark theme, rows with a status take the status ink. */
@Composable
fun mutedInk(row: MobilePickRowDto): Color =
    if (PickInk.isDark() && (row.hasProblem() || row.pickState() != RowPickState.Todo)) {
        stopInk(row)
    } else {
        PickInk.muted
    }

@Composable
fun Modifier.stopStripe(row: MobilePickRowDto): Modifier {
    // A null target returns the modifier unchanged, so neutral rows draw no stripe.
    val color = stopStripeTarget(row) ?: return this
    // The dp width is converted to pixels here because LocalDensity can only be read during
    // composition, not inside the draw lambda.
    val stripeWidth = with(LocalDensity.current) { Dimens.spaceXxs.toPx() }
    return drawBehind {
        // The rectangle starts at the drawing origin and covers the full row height.
        drawRect(color = color, size = Size(stripeWidth, size.height))
    }
}

/** Localized row result text. */
fun outcomeText(
    row: MobilePickRowDto,
    pendingScan: Boolean,
    context: Context,
): String {
    val here = row.herePicked()
    val hereOrdered = row.hereOrdered()
    val hereScanned = row.scannedUnits
    val fullHandled = row.pickedUnits()
    // Units counted as handled but not scanned; for example, 5 picked with 3 scanned gives 2.
    val unscannedCredit = fullHandled - hereScanned
    // A pending scan takes priority over every row state.
    return when {
        pendingScan -> context.getString(R.string.pick_ui_outcome_waiting_scan, here, hereOrdered)
        row.hasProblem() -> context.getString(R.string.pick_ui_outcome_not_found, here, hereOrdered)
        row.awaitingPlace() -> context.getString(R.string.pick_ui_outcome_waiting_place)
        // At least one scanned unit is required, so a closed row with no scans falls through to
        // the plain done text.
        row.isClosed() && hereScanned > 0 && unscannedCredit > 0 ->
            context.getString(R.string.pick_ui_outcome_blind, fullHandled, unscannedCredit)
        row.isClosed() -> context.getString(R.string.pick_ui_outcome_done, fullHandled)
        // For an open row, shows the units picked here against the units ordered here, for example
        // 2 of 6.
        here > 0 -> context.getString(R.string.pick_ui_outcome_partial, here, hereOrdered)
        else -> context.getString(R.string.pcard_near_take, hereOrdered)
    }
}
