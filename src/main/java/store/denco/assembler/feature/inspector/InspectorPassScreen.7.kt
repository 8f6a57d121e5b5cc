package store.denco.assembler.feature.inspector

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import store.denco.assembler.ui.component.placecard.CardHair
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.InspectorPass
import store.denco.assembler.ui.theme.PlaceCard
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

// Lays out the item rows of the pass-more sheet inside its card group.
// Helpers declared elsewhere in this file:
//   private fun moveLabel(action: PassAction, level: PassLevel, z: Boolean): String
//   private fun actionIcon(action: PassAction): ImageVector
//   private fun actionHint(action: PassAction): String
@Composable
private fun ColumnScope.passMoreItems(
    items: List<PassAction>,
    node: PassNode,
    onAction: (PassAction) -> Unit,
) {
    // One touch row per action: icon avatar, bold label over a hint, and a
    // hairline between rows but not under the last.
    items.forEachIndexed { index, item ->
        if (index > 0) CardHair()
        // The testTag is shared by every row, so tests pick a row by index. Clickable comes before
        // padding so the padding is part of the touch area, and heightIn keeps even a one-line row
        // at least sheetRow tall.
        Row(
            modifier = Modifier
                .testTag("inspector_pass_more_item")
                .fillMaxWidth()
                .heightIn(min = InspectorPass.sheetRow)
                .clickable(role = Role.Button, onClick = { onAction(item) })
                .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceXs),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A fixed-size avatar keeps every row's text starting at the same offset, whatever the
            // icon.
            Box(
                modifier = Modifier
                    .size(InspectorPass.sheetIcon)
                    .background(WarehouseTokens.stockAccentSubtle, RoundedCornerShape(InspectorPass.avatarRadius)),
                contentAlignment = Alignment.Center,
            ) {
                // The icon has no content description because the label and hint in the same
                // clickable row already describe the action.
                Icon(
                    imageVector = actionIcon(item),
                    contentDescription = null,
                    modifier = Modifier.size(PlaceCard.icon22),
                    tint = WarehouseTokens.stockAccentText,
                )
            }
            // weight(1f) gives the text column all the width left after the avatar, so long labels
            // wrap instead of pushing the row wider.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The label depends on the node's level, so the same action can read differently
                // on different levels.
                Text(
                    text = moveLabel(item, node.level, false),
                    color = WarehouseTokens.stockInk,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 20.sp,
                )
                Text(
                    text = actionHint(item),
                    color = WarehouseTokens.stockInkSecondary,
                    fontSize = 14.sp,
                    lineHeight = 18.sp,
                )
            }
        }
    }
}
