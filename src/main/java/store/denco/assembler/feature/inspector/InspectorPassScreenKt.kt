/*
 * Lays out the inspector pass screen body and maps each pass level to its dock actions. Breadcrumb
 * entries come from passCrumbs, and taps on them are routed back into PassCallbacks. The plate is
 * built from plateSpec. The scrolling list always holds a "banner" item and then either
 * skeleton(level) or levelItems, depending on whether a node is present.
 */
package store.denco.assembler.feature.inspector

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import store.denco.assembler.ui.component.placecard.Crumb
import store.denco.assembler.ui.component.placecard.PlaceBreadcrumb
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

// Scaffold body of the inspector pass screen: breadcrumb, pass plate and the level list.
@Composable
internal fun PassPlateContent(
  state: InspectorUiState,
  callbacks: PassCallbacks,
  level: PassLevel,
  tab: String,
  dense: Boolean,
  node: PassNode?,
  expandedState: MutableState<Boolean>,
  padding: PaddingValues,
) {
  Box(Modifier.padding(padding).fillMaxSize().background(WarehouseTokens.stockGround)) {
    Column(Modifier.fillMaxSize()) {
      val pass = state.pass
      PlaceBreadcrumb(
        pass?.let { passCrumbs(it, state.lookup?.place, state.placePath).map { hop -> hop.crumb } },
        remember(pass, state, callbacks) {
          { crumb: Crumb ->
            val trailItem = pass?.let {
              // Crumbs are recomputed at tap time and matched by equality; if two hops carry equal
              // crumbs, the first one wins.
              passCrumbs(it, state.lookup?.place, state.placePath).firstOrNull { hop -> hop.crumb == crumb }
            }
            // A matched hop with a depth pops to that depth; otherwise a non-rack crumb reloads by
            // its code, and a rack crumb without a depth does nothing.
            if (trailItem?.depth != null) {
              callbacks.onPop(trailItem.depth)
            } else if (crumb.kind != Crumb.Kind.Rack) {
              callbacks.onCode(crumb.code)
            }
          }
        },
      )

      PassPlate(plateSpec(state, level, tab, dense))

      // The list scroll position resets whenever the looked-up place or path changes.
      val listState = remember(state.lookup, state.placePath) { LazyListState() }

      LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = listState) {
        item(key = "banner") {
          // The "banner" item is always emitted, but it renders nothing when there is no banner or
          // the banner is Offline.
          if (state.banner != null && state.banner !is InspectorBanner.Offline) {
            InspectorBannerView(
              state,
              remember(callbacks, state) {
                { callbacks.onCode(state.code) }
              },
              remember {
                { expandedState.value = true }
              },
              callbacks.onDismissBanner,
              Modifier.fillMaxWidth(),
            )
          }
        }

        // skeleton(level) fills the list until a node is available; after that, levelItems renders
        // the node.
        if (node == null) skeleton(level) else levelItems(state, node, dense, callbacks)
      }
    }
  }
}

/**
 * Only Pallet and Box have their own pairs, for example Pallet gives AddBoxes first and Move
 * second; every other level gets Remove and Recount.
 */
internal fun defaultDock(level: PassLevel): Pair<PassAction, PassAction> = when (level) {
  PassLevel.Pallet -> PassAction.AddBoxes to PassAction.Move
  PassLevel.Box -> PassAction.Spread to PassAction.Move
  else -> PassAction.Remove to PassAction.Recount
}
