package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import store.denco.assembler.ui.theme.Dimens

// Small rounded icon tile drawn above a single-line label.
@Composable
private fun AddressTile(
    icon: ImageVector,
    label: String,
    bg: Color,
    ink: Color,
    modifier: Modifier,
) {
    // The caller's modifier sets the tile's width and placement.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(Dimens.rcvEntrySeg),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(Dimens.rcvEntryTile)
                .background(bg, RoundedCornerShape(Dimens.rcvEntryTileRadius)),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is decorative (no content description), since the label below carries the
            // meaning for screen readers.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(Dimens.rcvIconSmall),
                tint = ink,
            )
        }
        // The label stays white whatever ink is, and it never wraps: a long label is cut off on
        // one line so tiles in a row keep the same height.
        Text(
            text = label,
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.W600,
            lineHeight = 18.sp,
            softWrap = false,
            maxLines = 1,
        )
    }
}
