package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

/**
 * Row that presents one receive mode: its icon on a colored plate, title,
 * formula and a trailing chevron; tapping the row calls [onClick].
 */
@Composable
private fun ModeRow(
    vector: ImageVector,
    bg: Color,
    ink: Color,
    title: Int,
    formula: Int,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the padded area also takes taps, and heightIn keeps the
    // row at least Dimens.targetMain tall.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.targetMain)
                .clickable(onClick = onClick)
                .padding(horizontal = Dimens.spaceMd, vertical = Dimens.rcvEntryHintGap),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier =
                Modifier
                    .size(Dimens.rcvPlateSquare)
                    .background(bg, RoundedCornerShape(Dimens.rcvEntryModeRadius)),
            contentAlignment = Alignment.Center,
        ) {
            // The icon has no content description because the title text next to it names the
            // mode.
            Icon(vector, contentDescription = null, modifier = Modifier.size(Dimens.rcvEntryArrow), tint = ink)
        }
        // weight(1f) lets the text take the leftover width, which keeps the chevron at the
        // trailing edge.
        Column(modifier = Modifier.weight(1f)) {
            // title and formula are string resource ids, resolved here with stringResource.
            Text(stringResource(title), fontSize = 16.sp, fontWeight = FontWeight.W600, lineHeight = 22.sp, color = WarehouseTokens.stockInk)
            Text(
                stringResource(formula),
                fontSize = 14.sp,
                lineHeight = 20.sp,
                color = WarehouseTokens.stockInkSecondary,
            )
        }
        // The chevron also has no content description, since the clickable row carries the action.
        Icon(
            Icons.Outlined.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(Dimens.rcvEntryIcon),
            tint = WarehouseTokens.stockInkSecondary,
        )
    }
}
