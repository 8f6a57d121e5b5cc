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
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens
import store.denco.assembler.ui.theme.wmsIntentBoxes

// Semantics of the continue strip: the label followed by the reference code.
private fun SemanticsPropertyReceiver.continueStripSemantics(s: String, ref: ContinueRef) {
    // The middle dot only separates the label from the code; a screen reader reads both as one
    // description.
    contentDescription = s + " \u00b7 " + ref.code
}

// Clickable "by client" entry: an icon box, a two-line label and a chevron, followed by a divider.
@Composable
private fun ByClientRow(onClick: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The clickable comes before the padding, so the padded area is also tappable, and
        // heightIn keeps the row at least Dimens.targetPrimary tall.
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.targetPrimary).clickable(onClick = onClick).padding(horizontal = Dimens.spaceMd, vertical = Dimens.spaceSm),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.size(Dimens.rcvEntryClientSq).background(wmsIntentBoxes, RoundedCornerShape(Dimens.spaceSm)),
                contentAlignment = Alignment.Center
            ) {
                // A null description makes the icon decorative, so screen readers announce only
                // the two texts.
                Icon(imageVector = Icons.Outlined.Inventory2, contentDescription = null, modifier = Modifier.size(Dimens.rcvIcon), tint = Color.White)
            }
            // Weight 1f gives the labels all remaining width, which pushes the chevron to the
            // row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.rcv_entry_by_client),
                    color = WarehouseTokens.stockInk,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W700,
                    lineHeight = 22.sp
                )
                Text(
                    text = stringResource(R.string.rcv_entry_by_client_sub),
                    color = WarehouseTokens.stockInkSecondary,
                    fontSize = 14.sp,
                    lineHeight = 20.sp
                )
            }
            // The chevron is decorative too; the row's texts already describe the action.
            Icon(imageVector = Icons.Outlined.ChevronRight, contentDescription = null, modifier = Modifier.size(Dimens.rcvEntryIcon), tint = WarehouseTokens.stockInkSecondary)
        }
        // The divider sits outside the clickable row, so taps on it do nothing.
        HorizontalDivider(color = WarehouseTokens.stockBorder)
    }
}
