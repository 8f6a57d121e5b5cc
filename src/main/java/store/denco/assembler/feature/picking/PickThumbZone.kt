/*
 * Builds the bottom dock of the picking screen from a PickingUiState and the actions the caller
 * passes in. PickThumbZone works out a few flags from the active row, the cart count and the
 * screen state. It then fills a three-slot CanonActionPanel: slot 1 toggles manual entry, slot 2
 * picks its content by precedence, and slot 3 holds the primary action or the carry button.
 * Opening and closing the manual widget goes through onManualToggle, so the caller owns the
 * manualOpen state and passes it back in. pickPlaceGoal and degradedReason are plain string
 * helpers built from Android resources.
 */
package store.denco.assembler.feature.picking

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.data.scan.rememberScanInput
import store.denco.assembler.feature.picking.component.placeLabel
import store.denco.assembler.ui.canon.CanonActionPanel
import store.denco.assembler.ui.component.ActionSpec
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.PickInk

/**
 * The bottom thumb dock: an optional reason line while verification is
 * unavailable, the manual-confirm warning, the action panel (manual toggle,
 * slot 2 and slot 3) and, when open, the manual-code widget. An outcome
 * action in slot 2 replaces the default slot-2 content.
 */
@Composable
internal fun PickThumbZone(
    state: PickingUiState,
    verificationAvailable: Boolean,
    onManualCode: (String) -> Unit,
    onCarry: () -> Unit = {},
    onSearchInList: () -> Unit = {},
    manualOpen: Boolean = false,
    onManualToggle: (Boolean) -> Unit = {},
    onRefresh: () -> Unit = {},
    primary: ActionSpec? = null,
    secondary: ActionSpec? = null,
    outcome: PickOutcomeOrgan? = null,
) {
    // The context is read once and shared by screenState and degradedReason.
    val context = LocalContext.current
    val rowsEmpty = state.rows.isEmpty()
    val active = state.active
    // This is true only when the primary is a Filled action and the active row was confirmed by
    // hand with no place scan still pending. It drives both the warning text and the by-hand label
    // on slot 3.
    val byHandPartial = primary?.kind == ActionSpec.Kind.Filled &&
        active != null && active.confirmedByHand(verificationAvailable) &&
        !active.placePending(verificationAvailable)
    // With no rows the widget stays collapsed even if the caller reports manualOpen as true, so
    // slot 1 then shows the reopen label.
    val focusManual = manualOpen && !rowsEmpty
    val reopenManualA11y = stringResource(R.string.stocktake_manual_open)
    val collapseManualA11y = stringResource(R.string.pick_flow_manual_collapse_label)
    val searchInListA11y = stringResource(R.string.pick_search_in_list_a11y)
    // The lambda is keyed on manualOpen so it always flips the current value rather than a stale
    // one; the banner and slot 1 share it.
    val openManual: () -> Unit = remember(onManualToggle, manualOpen) {
        { onManualToggle(!manualOpen) }
    }
    val screenState = state.screenState(context)
    // Refresh is offered only in the NothingLeft screen state, and only through the slot-3 carry
    // button.
    val refreshAction = screenState.id == PickScreenState.Id.NothingLeft
    // For example, with no caller actions and cartUnits 0, this is still true on NothingLeft. Slot
    // 2 is then passed as null and the carry/refresh button sits alone in slot 3.
    val carryFillsRow2 = primary == null && secondary == null && outcome == null &&
        (state.cartUnits > 0 || refreshAction)
    // The banner appears only while verification is unavailable; otherwise no reason line is
    // composed.
    val banner = if (verificationAvailable) {
        null
    } else {
        degradedReason(context)
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("pick_bar_scan")
            .background(MaterialTheme.colorScheme.surfaceContainerLow),
        verticalArrangement = Arrangement.Top,
    ) {
        // Tapping the reason line toggles the manual widget, but the click is disabled when there
        // are no rows.
        banner?.let {
            PickPanelSlotText(
                text = it,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceMd)
                    .clickable(enabled = !rowsEmpty, onClick = openManual),
            )
        }
        // The warning is clipped at two lines so it cannot push the action panel further down.
        if (byHandPartial) {
            Text(
                text = stringResource(R.string.pick_confirm_manual_warning),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceMd)
                    .testTag("pick_manual_warning"),
                style = MaterialTheme.typography.bodyMedium,
                color = PickInk.partial,
                overflow = TextOverflow.Clip,
                maxLines = 2,
            )
        }
        CanonActionPanel(
            modifier = Modifier
                .testTag("stock-panel")
                .padding(
                    horizontal = Dimens.spaceMd,
                    vertical = Dimens.spaceMd,
                ),
            slot1 = {
                // Stock-1: toggles the manual-code widget.
                PickManualSlot(
                    open = focusManual,
                    enabled = !rowsEmpty,
                    label = if (focusManual) collapseManualA11y else reopenManualA11y,
                    onClick = openManual,
                )
            },
            slot2 = if (carryFillsRow2) {
                // A null slot 2 means no slot-2 content at all, so the search-in-list fallback is
                // not shown either.
                null
            } else {
                {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .testTag("stock-slot-2"),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Row {
                            // slot 2: outcome > secondary > carry > search in list.
                            when {
                                // An outcome wins over every other slot-2 choice and supplies its
                                // own test tag.
                                outcome != null -> PickSlot2(
                                    outcome.spec,
                                    Modifier.testTag(outcome.tag),
                                )
                                secondary != null -> PickSlot2(secondary)
                                // Carry goes into slot 2 only when a primary already occupies slot
                                // 3 and the cart holds units. Otherwise the outlined search action
                                // is used, disabled when there are no rows.
                                primary != null && state.cartUnits > 0 -> PickCarryButton(
                                    units = state.cartUnits,
                                    onCarry = onCarry,
                                    modifier = Modifier.weight(1f),
                                )
                                else -> PickSlot2(
                                    ActionSpec(
                                        label = stringResource(R.string.pick_search_in_list),
                                        kind = ActionSpec.Kind.Outlined,
                                        enabled = !rowsEmpty,
                                        onClick = onSearchInList,
                                    ),
                                    Modifier
                                        .testTag("pick_thumb_search")
                                        .semantics { contentDescription = searchInListA11y },
                                )
                            }
                        }
                    }
                }
            },
            slot3 = {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .testTag("stock-slot-3"),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // slot 3: primary, else carry (with refresh when nothing is left).
                    if (primary != null) {
                        Row {
                            // byHandWeight receives the manual-confirm label and the byHandPartial
                            // flag, which keeps slot 3 consistent with the warning above it.
                            PickSlot3(
                                primary.byHandWeight(
                                    byHand = byHandPartial,
                                    label = stringResource(R.string.pick_confirm_manual),
                                ),
                            )
                        }
                    } else {
                        Row {
                            // Without a primary, carry takes slot 3. onRefresh is passed only on
                            // NothingLeft and null otherwise.
                            PickCarryButton(
                                units = state.cartUnits,
                                onCarry = onCarry,
                                modifier = Modifier.weight(1f),
                                onRefresh = if (refreshAction) onRefresh else null,
                            )
                        }
                    }
                }
            },
        )
        if (focusManual) {
            // A submitted code first collapses the widget and then forwards the code. The lambda
            // is rebuilt only when either callback changes.
            val manualEnabled = remember(onManualCode, onManualToggle) {
                { code: String ->
                    onManualToggle(false)
                    onManualCode(code)
                }
            }
            // Entry is disabled while the state is loading, so no code is sent mid-load.
            PickManualCode(
                enabled = !state.loading,
                onManualCode = manualEnabled,
                modifier = Modifier.padding(horizontal = Dimens.spaceXs),
            )
        }
    }
}

/**
 * Small purpose line; at larger font scales it uses a smaller font size and
 * allows one more line.
 */
@Composable
private fun PickPanelSlotText(text: String, modifier: Modifier = Modifier) {
    val density = LocalDensity.current
    // Scales above 1.1 switch to the compact variant. At fontScale 1.3 the text uses 14sp with up
    // to 4 lines; at 1.0 it uses 15sp with 3 lines.
    val expanded = density.fontScale > 1.1f
    Text(
        text = text,
        modifier = modifier.testTag("pick_thumb_purpose"),
        style = MaterialTheme.typography.bodySmall.copy(
            fontSize = if (expanded) 14.sp else 15.sp,
        ),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        maxLines = if (expanded) 4 else 3,
        overflow = TextOverflow.Clip,
    )
}

/**
 * Guidance to scan the active row's place (a container or a shelf cell),
 * or null when there is no active row, verification is unavailable or no
 * place is pending.
 */
internal fun pickPlaceGoal(
    context: Context,
    state: PickingUiState,
    verificationAvailable: Boolean,
): String? {
    // Without an active row there is no goal, so the function returns null.
    val active = state.active ?: return null
    // Both an unavailable verification and a place that is no longer pending give null, so no scan
    // guidance is shown.
    if (!verificationAvailable || !active.placePending(verificationAvailable)) return null
    return context.getString(
        if (active.placeIsContainer()) {
            R.string.pick_place_scan_container
        } else {
            R.string.pick_place_scan_cell
        },
        active.placeLabel(),
    )
}

/**
 * Manual-code widget: [rememberScanInput] in its manual-only text entry.
 */
@Composable
private fun PickManualCode(
    enabled: Boolean,
    onManualCode: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The box only applies the caller's padding and top-start alignment around the input.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // onScan is empty, so a scanned code does nothing here; only text sent through onManual
        // reaches the caller.
        rememberScanInput(
            label = stringResource(R.string.scan_target_sku_or_bin),
            enabled = enabled,
            onScan = {},
            false,
            onManual = onManualCode,
            fieldVisible = true,
        )
    }
}

/**
 * Reason line shown while live verification is unavailable.
 */
internal fun degradedReason(context: Context): String =
    context.getString(R.string.pick_flow_degraded_reason)
