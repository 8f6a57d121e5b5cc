/*
 * Holds composable lambdas as fields of one object, so the same instance can be handed to slot
 * parameters on every recomposition instead of a new lambda being built each time. The lambdas
 * read only string resources, `Dimens` spacing and `WarehouseTokens` colours, so none depends on
 * caller state. The first three fit a search field's hint, leading-icon and trailing-icon slots.
 * `skeletonItem` and the two headers are `LazyItemScope` extensions for lazy-list item slots. The
 * last two are `RowScope` button contents. No call order is required between them.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Composable lambdas without captured state, shared by the receive put bind sheet.
 */
object ComposableSingletonsReceivePutBindSheetKt {

  /** Placeholder text of the search field. */
  internal val searchHint: @Composable () -> Unit = {
    Text(text = stringResource(R.string.rcvput_bind_search_hint))
  }

  /** Leading search icon of the search field. */
  internal val searchLeadingIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Search, contentDescription = null)
  }

  /** Trailing icon that clears the search field. */
  internal val clearSearchIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Close,
        contentDescription = stringResource(R.string.rcvput_bind_clear_search))
  }

  /** Loading placeholder row. */
  internal val skeletonItem: @Composable LazyItemScope.(Int) -> Unit = {
    SkeletonRow()
  }

  /** Header of the hot section: badge and explanatory note. */
  internal val hotHeaderItem: @Composable LazyItemScope.() -> Unit = {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal =
        Dimens.SpaceMd, vertical = Dimens.SpaceXs), verticalArrangement =
        Arrangement.Top, horizontalAlignment = Alignment.Start) {
      // Background comes before padding in the modifier chain, so the accent fill also covers the
      // padded area and the badge reads as a filled pill around the text; with the padding first,
      // the fill would shrink to the bare text bounds. `CircleShape` on a wider-than-tall box
      // gives rounded ends rather than a circle.
      Box(modifier = Modifier.background(WarehouseTokens.stockAccent,
          CircleShape).padding(horizontal =
          Dimens.SpaceSm, vertical = Dimens.SpaceXxs), contentAlignment =
          Alignment.TopStart) {
        // White on `stockAccent` is set here instead of taken from the theme, so the badge keeps
        // the same look regardless of the surrounding content colour.
        Text(text = stringResource(R.string.rcvput_bind_hot_badge),
            color = Color.White,
            style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.W600))
      }
      // The note sits directly under the badge, because the column adds no spacing between its
      // children. Its 20.sp line height keeps wrapped lines of the note evenly spaced.
      Text(text = stringResource(R.string.rcvput_bind_hot_note),
          color = WarehouseTokens.stockInkSecondary,
          style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp))
    }
  }

  /** Header of the remaining section. */
  internal val restHeaderItem: @Composable LazyItemScope.() -> Unit = {
    Text(text = stringResource(R.string.rcvput_bind_rest_header),
        modifier = Modifier.padding(horizontal = Dimens.SpaceMd, vertical =
            Dimens.SpaceXs),
        color = WarehouseTokens.stockInkSecondary,
        style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.W600,
            lineHeight = 20.sp))
  }

  /** Content of the button that clears the search. */
  internal val clearSearchButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.rcvput_bind_clear_search))
  }

  /** Content of the retry button. */
  internal val retryButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_retry))
  }
}
