/*
 * Holds fixed composable lambdas for the driver screens: a loading text and a route-done text,
 * each used as a ColumnScope body, plus an empty slot. Colours come from rzPalette and styles from
 * RzText.
 */
package store.denco.assembler.feature.wms.driver

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

/**
 * Each lambda is created once as an object property, so every caller gets the same instance.
 */
internal object ComposableSingletonsDriverScreensKt {
  /** Тело RzBody на время загрузки. */
  val loadingBody: @Composable ColumnScope.() -> Unit = {
      Text(stringResource(R.string.ret_loading), color = rzPalette().t2, style = RzText.nmCard)
  }

  /**
   * Draws nothing, for slots that need content but should show none.
   */
  val emptyContent: @Composable () -> Unit = {
  }

  /** Тело RzBody после завершения маршрута. */
  val routeDoneBody: @Composable ColumnScope.() -> Unit = {
      Text(stringResource(R.string.drv_route_done), color = rzPalette().ok, style = RzText.sheetTitle)
  }
}
