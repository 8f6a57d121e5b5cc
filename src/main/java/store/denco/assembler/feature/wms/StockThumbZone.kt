package store.denco.assembler.feature.wms

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import store.denco.assembler.R
import store.denco.assembler.data.scan.rememberScanInput
import store.denco.assembler.feature.wms.WmsStockViewModel.Step
import store.denco.assembler.feature.wms.stock.PlacementMode
import store.denco.assembler.ui.WidthClass
import store.denco.assembler.ui.canon.CanonActionPanel
import store.denco.assembler.ui.currentWidthClass
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.PrimitiveTokens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/** Width fraction of the input column on expanded screens. */
private const val HALF = 0.5f

/**
 * Action slots `(secondarySlot, primarySlot)` for the current step:
 * - `PickMode`: primary = work (`closeModePicker`); secondary empty.
 * - `ScanSku`: in `CONTAINER` mode with an open unit, two slots: close (`closeUnit`) and to shelf
 *   (`startPlacing`); otherwise both empty.
 * - `SearchSku`: secondary = back to scan; primary = search, enabled only for a non-blank query.
 * - `ScanLocation`: secondary only — resume (`cancelPlacing`) while placing a unit, otherwise
 *   another container (`closeUnit`) in `MOVE_UNIT` mode or another SKU (`backToScan`).
 * - `Quantity`: secondary = another SKU (`backToScan`); primary is retry after an error, else
 *   confirm (`submit`).
 * - `Done`: single primary = next task (`reset`), always enabled.
 * - `PickClient`/`ScanUnit`: both empty.
 */
@Composable
fun stockSlots(state: WmsStockViewModel.UiState, viewModel: WmsStockViewModel): Pair<StockSlot?, StockSlot?> {
  // Slots are enabled only while nothing is loading, except the Done slot, which ignores this.
  val busy = !state.loading
  return when (state.step) {
    Step.PickClient, Step.ScanUnit -> null to null
    Step.PickMode ->
        null to StockSlot(stringResource(R.string.wms_stock_action_work), viewModel::closeModePicker, busy)
    Step.ScanLocation -> when {
      // The placing check comes first, so resume wins over the mode-based choices.
      state.placingUnit ->
          StockSlot(stringResource(R.string.stranded_claim_resume), viewModel::cancelPlacing, busy)
      state.scan.mode == PlacementMode.MOVE_UNIT ->
          StockSlot(stringResource(R.string.wms_stock_action_other_container), viewModel::closeUnit, busy)
      else -> StockSlot(stringResource(R.string.wms_stock_action_other_sku), viewModel::backToScan, busy)
    } to null
    // After an error the primary slot keeps the same submit action; only its label changes to
    // retry.
    Step.Quantity -> StockSlot(stringResource(R.string.wms_stock_action_other_sku), viewModel::backToScan, busy) to
        StockSlot(
            stringResource(if (state.error != null) R.string.action_retry else R.string.inspector_dialog_confirm),
            viewModel::submit,
            busy,
        )
    Step.SearchSku -> StockSlot(stringResource(R.string.wms_stock_action_back_to_scan), viewModel::backToScan, busy) to
        StockSlot(stringResource(R.string.pick_search_in_list), viewModel::searchSku, busy && state.searchQuery.isNotBlank())
    Step.ScanSku -> when {
      // Close and to-shelf apply only in container mode once a unit code is set; otherwise ScanSku
      // shows no slots.
      state.scan.mode == PlacementMode.CONTAINER && state.scan.unitCode != null ->
          StockSlot(stringResource(R.string.action_close), viewModel::closeUnit, busy) to
              StockSlot(stringResource(R.string.wms_stock_action_to_shelf), viewModel::startPlacing, busy)
      else -> null to null
    }
    // Always enabled, so the next task can be started even during loading.
    Step.Done -> null to StockSlot(stringResource(R.string.wms_stock_action_next), viewModel::reset, true)
  }
}

/**
 * The stock action area: the scan input, an optional manual row with the search slot, and the
 * action panel with the manual toggle and the step's slots. On narrow screens the secondary slot
 * moves into the manual row.
 */
@Composable
fun StockThumbZone(
    state: WmsStockViewModel.UiState,
    viewModel: WmsStockViewModel,
    scannerPresent: Boolean,
    /** While true, scanned and manually entered codes are ignored. */
    blocked: Boolean,
) {
  // The panel is hidden only while picking a client. Manual entry is also off while picking a
  // mode.
  val showPanel = state.step != Step.PickClient
  val manualAllowed = showPanel && state.step != Step.PickMode
  // Saveable, so the open row survives configuration changes such as rotation.
  var manualOpen by rememberSaveable { mutableStateOf(false) }
  // Without a scanner the manual row is always shown; with one it is toggled by the manual slot.
  val showManual = manualAllowed && (!scannerPresent || manualOpen)
  val (secondarySlot, primarySlot) = stockSlots(state, viewModel)
  val expanded = currentWidthClass() == WidthClass.Expanded
  // Uses the raw screen width in dp, independent of the width class used for the expanded layout.
  val narrow = LocalConfiguration.current.screenWidthDp.dp < Dimens.stockNarrow
  Box(modifier = Modifier.fillMaxWidth()) {
    // On narrow screens the panel drops its secondary area, so a present secondary slot can only
    // appear in the manual row. With a scanner and the row closed, it stays hidden until the
    // toggle opens it.
    val compacted = narrow && secondarySlot != null
    Column(
        modifier = Modifier.fillMaxWidth(if (expanded) HALF else 1f),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
    ) {
      val manualField = stringResource(R.string.wms_stock_manual_field)
      val submitLabel = stringResource(R.string.wms_scan_manual_submit)
      rememberScanInput(
          manualField,
          true,
          { code ->
            if (!blocked) {
              // An accepted scan closes the manual row. A blocked scan leaves the row and its
              // state as they are.
              manualOpen = false
              viewModel.onScan(code)
            }
          },
          onManual = { code ->
            if (!blocked) {
              // Same rule as for scans: the row closes only when the code reaches the view model.
              manualOpen = false
              viewModel.onManualCode(code)
            }
          },
          submitLabel = submitLabel,
          fieldVisible = showManual,
      )
      if (showManual) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
          // The moved secondary slot comes first, to the left of the find-by-SKU slot.
          if (compacted) SecondarySlot(secondarySlot, Dimens.targetMin)
          SecondarySlot(
              StockSlot(
                  stringResource(R.string.wms_stock_action_find_by_sku),
                  onClick = viewModel::openSearch,
                  enabled = !state.loading,
              ),
              Dimens.targetMin,
          )
        }
      }
      if (showPanel) {
        CanonActionPanel(
            Modifier.testTag("stock-panel"),
            if (scannerPresent && manualAllowed) {
              { ManualSlot(manualOpen, compacted) { manualOpen = !manualOpen } }
            } else null,
            if (!narrow) {
              {
                // The weighted box keeps its share of the panel even when there is no secondary
                // slot, so the primary slot does not widen between steps.
                Box(modifier = Modifier.weight(1f).fillMaxHeight().testTag("stock-slot-2")) {
                  // Wrapped in a Row because SecondarySlot needs RowScope for its weight modifier.
                  secondarySlot?.let { Row { SecondarySlot(it, WarehouseTokens.stockActionSize) } }
                }
              }
            } else null,
        ) {
          // Like the secondary box, this keeps its weighted space while the primary slot is null.
          Box(modifier = Modifier.weight(1f).fillMaxHeight().testTag("stock-slot-3")) {
            primarySlot?.let { PrimarySlot(it) }
          }
        }
      }
    }
  }
}

/** Round toggle for the manual row; [dot] marks that the secondary slot sits in that row. */
@Composable
private fun ManualSlot(open: Boolean, dot: Boolean, onClick: () -> Unit) {
  val description = stringResource(R.string.inspector_action_manual)
  Box(modifier = Modifier.testTag("stock-slot-1")) {
    FilledTonalButton(
        onClick = onClick,
        modifier = Modifier.size(WarehouseTokens.stockActionSize).semantics { contentDescription = description },
        shape = CircleShape,
        colors = ButtonDefaults.filledTonalButtonColors(
            containerColor = if (open) WarehouseTokens.stockAccentSubtle else WarehouseTokens.stockSpotlight,
            contentColor = if (open) WarehouseTokens.stockAccentText else WarehouseTokens.stockInk,
        ),
        contentPadding = PaddingValues(PrimitiveTokens.spacing0),
    ) { Icon(Icons.Default.Edit, contentDescription = null) }
    // The dot shows on the closed toggle too, marking that a secondary action is waiting in the
    // manual row.
    if (dot) {
      Spacer(
          Modifier.align(Alignment.TopEnd)
              .size(Dimens.spaceXs)
              .background(WarehouseTokens.stockAccent, CircleShape)
      )
    }
  }
}

/**
 * Outlined slot with weight 1; the caller sets the height, either the touch minimum or the panel
 * action size.
 */
@Composable
private fun RowScope.SecondarySlot(slot: StockSlot, height: Dp) {
  OutlinedButton(
      onClick = slot.onClick,
      modifier = Modifier.weight(1f).height(height),
      enabled = slot.enabled,
      shape = CircleShape,
      colors = ButtonDefaults.outlinedButtonColors(contentColor = WarehouseTokens.stockAccentText),
      border = BorderStroke(Dimens.elevCard, WarehouseTokens.stockAccentText),
      contentPadding = PaddingValues(horizontal = PrimitiveTokens.spacing15),
  ) { SlotLabel(slot.label, FontWeight.W500) }
}

@Composable
private fun PrimarySlot(slot: StockSlot) {
  Button(
      onClick = slot.onClick,
      modifier = Modifier.fillMaxWidth().height(WarehouseTokens.stockActionSize),
      enabled = slot.enabled,
      shape = CircleShape,
      colors = ButtonDefaults.buttonColors(containerColor = WarehouseTokens.stockAccent),
      contentPadding = PaddingValues(horizontal = PrimitiveTokens.spacing15),
  ) { SlotLabel(slot.label, FontWeight.W600) }
}

/** Centred slot label of at most two lines; the weight marks primary or secondary rank. */
@Composable
private fun SlotLabel(text: String, weight: FontWeight) {
  Text(
      text = text,
      textAlign = TextAlign.Center,
      maxLines = 2,
      style = MaterialTheme.typography.bodyMedium.copy(fontWeight = weight),
  )
}

/** Filled action with weight 1 and at least [Dimens.targetMain] height. */
@Composable
fun RowScope.PrimaryAction(
    label: String,
    onClick: () -> Unit,
    enabled: Boolean,
    /** Uses the [Dimens.targetEdge] minimum height instead of [Dimens.targetMain]. */
    edge: Boolean = false,
) {
  // Only a minimum height, so two-line labels can make the button taller.
  Button(
      onClick = onClick,
      modifier =
          Modifier.weight(1f).heightIn(
              min = if (edge) Dimens.targetEdge else Dimens.targetMain
          ),
      enabled = enabled,
      contentPadding = PaddingValues(horizontal = Dimens.spaceXs),
  ) { Text(label, maxLines = 2, style = MaterialTheme.typography.labelLarge) }
}

/** Outlined counterpart of [PrimaryAction] with weight 1 and at least [Dimens.targetStep] height. */
@Composable
fun RowScope.SecondaryAction(label: String, onClick: () -> Unit, enabled: Boolean) {
  OutlinedButton(
      onClick = onClick,
      modifier = Modifier.weight(1f).heightIn(min = Dimens.targetStep),
      enabled = enabled,
      contentPadding = PaddingValues(horizontal = Dimens.spaceXs),
  ) { Text(label, maxLines = 2, style = MaterialTheme.typography.labelLarge) }
}
