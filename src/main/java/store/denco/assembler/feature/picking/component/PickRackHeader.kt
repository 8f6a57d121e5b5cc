/*
 * Draws the header row and footer for one rack's group of picking stops. The header owns no state:
 * the caller passes `expanded` and must flip it inside `onToggle`, which both the spoken label and
 * the chevron follow. A FlowRow with weight 1 takes the width left over by the chevron. Inside it,
 * the label and the optional all-racks chip can wrap, while the chevron stays fixed at the end.
 * The footer closes the group by naming the next rack, or by saying that this is the last rack.
 */
package store.denco.assembler.feature.picking.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import store.denco.assembler.R
import store.denco.assembler.feature.picking.PickRackGroup
import store.denco.assembler.feature.picking.stopsWord
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum

/** ラックヘッダ行のテストタグ。 */
internal const val RACK_HEADER_TAG = "pick_rack_header"

/**
 * ピッキング中の stop グループの**ラックヘッダ**。
 *
 * ラックラベル・stop 数・単位数を `tnum` で表示し、行タップで [onToggle] を呼んで展開/折畳みを切り替える。
 * 末尾の chevron が現在の展開状態を示す。
 */
@Composable
fun PickRackHeader(
  group: PickRackGroup,
  expanded: Boolean,
  onToggle: () -> Unit,
  modifier: Modifier = Modifier,
  /**
   * 非 null のとき、ラベルの後ろに全ラック表示チップを添え、押下でこの action を呼ぶ。
   * null (既定) ならチップを出さない。
   */
  onAllRacks: (() -> Unit)? = null,
) {
  // This is read again on every recomposition from `expanded`, so it changes only when the caller
  // passes the new value back in.
  val rackHeaderDesc = stringResource(
    if (expanded) R.string.pick_ui_rack_collapse else R.string.pick_ui_rack_expand,
  )
  // Order matters here: `background` and `clickable` come before `heightIn` and `padding`, so the
  // tinted, tappable area includes the padding and the enforced minimum height.
  Row(
    modifier =
      modifier
        .fillMaxWidth()
        .testTag(RACK_HEADER_TAG)
        .background(MaterialTheme.colorScheme.surfaceVariant)
        // onClickLabel はタップ後の状態 (折畳み/展開) を読み上げる
        .clickable(onClickLabel = rackHeaderDesc, onClick = onToggle)
        // タップ領域の最小高を確保する
        .heightIn(min = Dimens.targetMin)
        .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXxs),
    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // ラベルとチップだけを折り返し、chevron は末尾に固定する
    androidx.compose.foundation.layout.FlowRow(
      modifier = Modifier.weight(1f),
      horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
      verticalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
    ) {
      // `stopsWord` needs a Context, so it is read here inside the composable scope.
      val context = androidx.compose.ui.platform.LocalContext.current
      // The format arguments go in this order: label, stop count, the word from `stopsWord` for
      // that count, and unit count. The string resource must have its placeholders in that same
      // order. `fillMaxWidth` makes the text take a full FlowRow line, so the chip always wraps
      // below it.
      Text(
        text =
          stringResource(
            R.string.pick_ui_rack_header,
            group.label,
            group.stops,
            stopsWord(context, group.stops),
            group.units,
          ),
        modifier = Modifier.fillMaxWidth(),
        style = tnum(MaterialTheme.typography.titleMedium),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        overflow = TextOverflow.Clip,
        maxLines = 2,
      )
      // The chip appears only when a callback is given, and it is placed after the label.
      if (onAllRacks != null) PickAllRacksChip(onOpen = onAllRacks)
    }
    // 展開状態を示す chevron (装飾のみ、読み上げは行の onClickLabel が担う)
    Icon(
      imageVector = if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
      contentDescription = null,
      tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }
}

/**
 * stop グループ末尾のフッタ。
 *  - [nextRack] が非 null → 次に作業するラックを示す。
 *  - [nextRack] が null → 最後のラックであることを示す。
 */
@Composable
fun PickGroupFooter(nextRack: String?, modifier: Modifier = Modifier) {
  // Only null chooses the last-rack text. An empty `nextRack` still goes through the next-rack
  // format.
  Text(
    text =
      if (nextRack != null) stringResource(R.string.pick_ui_rack_next, nextRack)
      else stringResource(R.string.pick_ui_rack_last),
    modifier = modifier.fillMaxWidth().padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXs),
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    overflow = TextOverflow.Clip,
    maxLines = 2,
    style = MaterialTheme.typography.bodyMedium,
  )
}
