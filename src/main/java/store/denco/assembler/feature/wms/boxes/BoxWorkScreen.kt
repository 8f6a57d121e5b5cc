/*
 * Compose screen for packing a supply's goods into boxes. BoxWorkScreen ties the screen to
 * BoxWorkViewModel: it collects the UI state, loads the supply whenever supplyId changes, turns
 * view-model events into scan feedback or navigation, and forwards every scan from ScanBus to
 * viewModel.onScan. All user actions are bundled into one remembered BoxActions object and passed
 * to the stateless BoxWorkContent. BoxWorkContent picks a loading or error scaffold, the "all
 * done" body or the working body from the state, then draws the active sheet and the box-switch
 * dialog on top.
 */
@file:JvmName("BoxWorkScreenFile")

package store.denco.assembler.feature.wms.boxes

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import store.denco.assembler.R
import store.denco.assembler.data.scan.ScanBus
import store.denco.assembler.data.scan.rememberScanOutcomeFeedback
import store.denco.assembler.feature.wms.receive.fmtQty
import store.denco.assembler.ui.component.ScreenAction
import store.denco.assembler.ui.component.ScreenScaffold
import store.denco.assembler.ui.component.ScreenState
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/** Экран работы с коробками поставки. */
@Composable
fun BoxWorkScreen(
  supplyId: String,
  onClose: () -> Unit,
  onQueue: () -> Unit,
  onOpenSupply: (String) -> Unit,
  viewModel: BoxWorkViewModel = hiltViewModel(),
) {
  // Lifecycle-aware collection, so state updates stop while the screen is below STARTED and every
  // new value recomposes the screen.
  val ui by viewModel.ui.collectAsStateWithLifecycle()
  val feedback = rememberScanOutcomeFeedback()

  // Keyed on supplyId, so a different supply cancels this effect and calls load again; plain
  // recompositions do not reload.
  LaunchedEffect(supplyId) { viewModel.load(supplyId) }
  // Keyed on viewModel, so this collector lives as long as the screen keeps the same view model
  // and is not restarted by recomposition.
  LaunchedEffect(viewModel) {
    viewModel.events.collect { ev ->
      when (ev) {
        is BoxEvent.Signal -> feedback(ev.outcome)
        is BoxEvent.OpenSupply -> onOpenSupply(ev.supplyId)
      }
    }
  }
  // Сначала отработать отложенные сканы, затем подписка на новые.
  LaunchedEffect(viewModel) {
    // Both loops run in one coroutine, so every pending code reaches onScan, in order, before
    // collection of live scans starts.
    ScanBus.drainPending().forEach { viewModel.onScan(it.code) }
    ScanBus.events.collect { viewModel.onScan(it.code) }
  }

  // While any sheet is open, Back only closes the sheet; with BoxSheet.None the handler is
  // disabled and Back goes to the outer handler.
  BackHandler(enabled = ui.sheet != BoxSheet.None) { viewModel.showSheet(BoxSheet.None) }
  // Remembered so the BoxActions instance stays the same across recompositions until a key
  // changes; the arguments are positional and must follow the BoxActions constructor order.
  val actions = remember(viewModel, onClose, onQueue, supplyId) {
    BoxActions(
      onClose,
      {
        // Reads viewModel.ui.value at click time instead of the captured ui, which would be stale
        // inside a remembered lambda; without a session the click does nothing.
        val s = viewModel.ui.value.session
        if (s != null) {
          when {
            // Packing takes priority over new box or close box whenever packRest returns a value
            // for the session.
            packRest(s) != null -> viewModel.pack()
            // Нет открытой коробки — начать новую.
            s.openId == null -> viewModel.newBox()
            else -> viewModel.closeBox()
          }
        }
      },
      { viewModel.showSheet(BoxSheet.Qty) },
      { viewModel.showSheet(BoxSheet.More) },
      viewModel::showSheet,
      viewModel::onResultAction,
      onQueue,
      viewModel::newBox,
      viewModel::setQty,
      viewModel::resetN,
      viewModel::confirmSwitch,
      { viewModel.load(supplyId) },
    )
  }
  // A stable method reference for the "set N" quantity sheet, so it is not recreated on each
  // recomposition.
  val onSetN = remember(viewModel) { viewModel::setN }
  // onClose is passed as onNext, so the "next" button on the done body closes the screen.
  BoxWorkContent(ui, actions, onClose, onSetN)
}

/** Контент по состоянию, без ViewModel. */
@Composable
fun BoxWorkContent(
  ui: BoxesUi,
  a: BoxActions,
  onNext: () -> Unit = {},
  onSetN: (Int) -> Unit = {},
) {
  val s = ui.session
  // Without a session only the scaffold is shown: an error state whose retry calls onRetry (which
  // reloads supplyId in BoxWorkScreen), otherwise a loading state.
  if (s == null) {
    ScreenScaffold(
      title = stringResource(R.string.bx_tile_title),
      onBack = a.onBack,
      state = if (ui.error) {
        ScreenState.Error(
          title = stringResource(R.string.bx_load_error),
          detail = stringResource(R.string.bx_load_error_todo),
          action = ScreenAction(stringResource(R.string.action_retry), a.onRetry),
        )
      } else {
        ScreenState.Loading
      },
    ) {}
    return
  }
  Box(modifier = Modifier.fillMaxSize().background(WarehouseTokens.stockGround)) {
    // The done body needs both a finished layout and no open box; an open box keeps the working
    // body even when everything is placed.
    if (s.layout.done && s.openId == null) {
      BoxDoneBody(ui, a, onNext)
    } else {
      BoxWorkBody(ui, s, a)
    }
    // Sheets are drawn after the body inside the same Box, so they sit on top; every sheet closes
    // by setting BoxSheet.None.
    when (ui.sheet) {
      BoxSheet.Stock -> BoxStockSheet(s.layout) { a.onSheet(BoxSheet.None) }
      BoxSheet.Qty -> BoxQtySheet(
        title = stringResource(R.string.bx_qty_title),
        onDone = a.onQtyDone,
        onClose = { a.onSheet(BoxSheet.None) },
      )
      // Same sheet as Qty, but the entered number goes to onSetN instead of onQtyDone.
      BoxSheet.QtyN -> BoxQtySheet(
        title = stringResource(R.string.bx_qty_title_n),
        onDone = onSetN,
        onClose = { a.onSheet(BoxSheet.None) },
      )
      // canN requires a last put item; nOn is true while packN holds entries.
      BoxSheet.More -> BoxMoreSheet(
        a,
        canN = s.lastPut != null,
        nOn = s.packN.isNotEmpty(),
        onClose = { a.onSheet(BoxSheet.None) },
      )
      BoxSheet.None -> Unit
    }
  }
  // Dismissing and Cancel both answer false; the title shows the open box's number and its total,
  // and passes a null id when no box is open.
  ui.switchAsk?.let {
    val open = s.open
    AlertDialog(
      onDismissRequest = { a.onSwitch(false) },
      title = {
        Text(
          stringResource(
            R.string.bx_switch_title,
            boxNumber(s.layout, open?.id),
            fmtQty(s.layout.total(open?.id)),
          ),
        )
      },
      confirmButton = {
        TextButton(
          onClick = { a.onSwitch(true) },
          modifier = Modifier.heightIn(min = Dimens.targetMin),
        ) { Text(stringResource(R.string.bx_switch_yes)) }
      },
      dismissButton = {
        TextButton(
          onClick = { a.onSwitch(false) },
          modifier = Modifier.heightIn(min = Dimens.targetMin),
        ) { Text(stringResource(R.string.action_cancel)) }
      },
    )
  }
}

/** Рабочее тело: шапка, прокручиваемая середина и док. */
@Composable
private fun BoxWorkBody(
  ui: BoxesUi,
  s: BoxSession,
  a: BoxActions,
) {
  // The height check is in dp: screenHeightDp is compared with the raw value of
  // Dimens.boxTallScreen.
  val tall = LocalConfiguration.current.screenHeightDp >= Dimens.boxTallScreen.value
  val left = s.layout.remaining()
  Column(modifier = Modifier.fillMaxSize()) {
    BoxSupplyBar(ui = ui, onBack = a.onBack, onQueue = a.onQueue, onStock = { a.onSheet(BoxSheet.Stock) })
    // weight(1f) gives the middle all leftover height, so the supply bar stays on top and the dock
    // at the bottom while only the middle scrolls.
    Column(
      modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
    ) {
      if (s.layout.snapshot.supply.locked) {
        Text(
          stringResource(R.string.bx_locked_banner),
          style = MaterialTheme.typography.bodySmall,
          color = WarehouseTokens.stockAttentionInk,
          modifier = Modifier
            .fillMaxWidth()
            .background(WarehouseTokens.stockAttentionContainer)
            .padding(Dimens.spaceSm),
        )
      }
      BoxPlate(s)
      BoxHint(s = s, awaitLabel = ui.printMissing)
      BoxResultPlate(r = ui.result, onAction = a.onResultAction)
      // На высоком экране — первые строки остатка, иначе — чип с их числом.
      if (left.isNotEmpty()) {
        if (tall) {
          // At most BOX_TALL_ROWS entries: with 5 remaining, 3 rows are shown and the rest are
          // reachable via the stock sheet. A null or blank skuCode falls back to the product name.
          left.take(BOX_TALL_ROWS).forEach { (p, n) ->
            LeftRow(title = p.skuCode?.ifBlank { null } ?: p.name, left = n) {
              a.onSheet(BoxSheet.Stock)
            }
          }
        } else {
          // The chip shows the number of remaining entries, not the sum of quantities.
          BoxStockChip(count = left.size, onClick = { a.onSheet(BoxSheet.Stock) })
        }
      }
    }
    BoxDock(s, a)
  }
}

private const val BOX_TALL_ROWS = 3

/** Строка остатка: название и сколько осталось. */
@Composable
private fun LeftRow(title: String, left: Int, onClick: () -> Unit) {
  // The whole row is clickable; every row in the body opens the stock sheet.
  Surface(
    onClick = onClick,
    modifier = Modifier.fillMaxWidth(),
    color = Color.White,
  ) {
    Row(
      modifier = Modifier
        .heightIn(min = Dimens.boxStockRow)
        .padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceXxs),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // weight(1f) lets the title take the free width, keeping the quantity at the right edge.
      Text(
        text = title,
        modifier = Modifier.weight(1f),
        style = MaterialTheme.typography.bodyMedium,
        color = WarehouseTokens.stockInk,
      )
      Text(
        text = stringResource(R.string.bx_stock_left, fmtQty(left)),
        style = MaterialTheme.typography.titleSmall,
        color = WarehouseTokens.stockInk,
        modifier = Modifier.padding(start = Dimens.spaceXs),
      )
    }
  }
}

/** «Всё набрано»: итог и кнопка дальше. */
@Composable
private fun BoxDoneBody(ui: BoxesUi, a: BoxActions, onNext: () -> Unit) {
  // Reads ui.layout, not the session; with no layout nothing is drawn.
  val layout = ui.layout ?: return
  Column(modifier = Modifier.fillMaxSize()) {
    // No onStock is passed here, unlike in the working body.
    BoxSupplyBar(ui = ui, onBack = a.onBack, onQueue = a.onQueue)
    Column(
      modifier = Modifier.weight(1f).padding(Dimens.spaceMd),
      verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
    ) {
      Text(
        stringResource(R.string.bx_done_title),
        style = MaterialTheme.typography.titleLarge,
        color = WarehouseTokens.stockSuccessInk,
        modifier = Modifier
          .fillMaxWidth()
          .background(WarehouseTokens.stockSuccessContainer)
          .padding(Dimens.spaceMd),
      )
      // Shows the number of layout units and the placed quantity, formatted by fmtQty.
      Text(
        stringResource(R.string.bx_done_sum, layout.units.size, fmtQty(layout.placed)),
        style = MaterialTheme.typography.titleMedium,
      )
      Text(
        stringResource(R.string.bx_done_status),
        style = MaterialTheme.typography.bodyMedium,
        color = WarehouseTokens.stockInkSecondary,
      )
    }
    // Sits below the weighted column, so it stays at the bottom of the screen.
    Button(
      onClick = onNext,
      modifier = Modifier
        .fillMaxWidth()
        .padding(Dimens.spaceXs)
        .heightIn(min = Dimens.boxDockBtn),
    ) { Text(stringResource(R.string.bx_done_next)) }
  }
}
