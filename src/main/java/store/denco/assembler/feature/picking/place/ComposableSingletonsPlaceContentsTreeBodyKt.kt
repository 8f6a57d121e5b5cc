/*
 * Supplies three fixed bodies for lazy-list items. The first is a full-width detail message from
 * pick_place_nothing_here_detail, the second is PlaceDoneNextBlock, and the third is a
 * PlaceBlockHeader with the no-box caption and isHeading set to false. Each takes a LazyItemScope
 * receiver, so each can only be passed as item content inside a lazy list.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

internal object ComposableSingletonsPlaceContentsTreeBodyKt {
  /**
   * Secondary stock ink and bodyMedium style set this text off from the main content, and it is
   * padded by Dimens.spaceMd on all sides.
   */
  val lambda838248195: @Composable (LazyItemScope.() -> Unit) =
      {
        Text(
            text = stringResource(R.string.pick_place_nothing_here_detail),
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.spaceMd),
            color = WarehouseTokens.stockInkSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
      }

  val lambda1394788026: @Composable (LazyItemScope.() -> Unit) =
      {
        PlaceDoneNextBlock()
      }

  val lambda119864380: @Composable (LazyItemScope.() -> Unit) =
      {
        PlaceBlockHeader(
            text = stringResource(R.string.pick_place_no_box_caption),
            isHeading = false,
        )
      }
}
