/*
 * Draws two pieces of a pallet receiving list: the text details for one box row, and a grey
 * placeholder row. PalletBoxRowDetails always shows the box quantity. When the box is the user's
 * own, it adds a label, the time and a send-status line taken from PalletMine. SkeletonLine uses
 * the same rcvPallet dimensions to draw a number square and two bars in the spotlight colour.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

// Flow row content of a pallet's box row: quantity, and for the user's own box its time and send status.
@Composable
private fun FlowRowScope.PalletBoxRowDetails(row: PalletRow, style: TextStyle, mine: PalletMine?) {
    // row.qty is passed twice, once as the count and once as a format argument, the same shape as
    // Compose's pluralStringResource.
    Text(ruPluralStringResource(R.plurals.units_pieces, row.qty, row.qty), color = WarehouseTokens.stockInkSecondary, style = style)
    // A null mine means the box is not the user's, so only the quantity is shown.
    if (mine != null) {
        Text(stringResource(R.string.rcv_q_box_by_you), color = WarehouseTokens.stockInk, style = style.copy(fontWeight = FontWeight.W700))
        Text(hhmm(mine.at), color = WarehouseTokens.stockInkSecondary, style = style)
        // The when covers every BoxMark plus null, so each state of mine.mark maps to at most one
        // label.
        when (mine.mark) {
            BoxMark.QUEUED -> Text(stringResource(R.string.stk_not_sent), color = WarehouseTokens.stockQueuedInk, style = style.copy(fontWeight = FontWeight.W600))
            BoxMark.REJECTED -> Text(stringResource(R.string.stk_not_written), color = WarehouseTokens.stockErrorInk, style = style.copy(fontWeight = FontWeight.W600))
            // A fresh box shows no status label.
            BoxMark.FRESH -> {}
            // A null mark gets the neutral "sending" label, which is kept apart from the coloured
            // QUEUED and REJECTED labels.
            null -> Text(stringResource(R.string.rcvp_sending), color = WarehouseTokens.stockInkSecondary, style = style)
        }
    }
}

@Composable
private fun SkeletonLine() {
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.rcvPalletRow)
            .padding(horizontal = Dimens.spaceSm, vertical = Dimens.rcvPalletRowPadV),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(Dimens.rcvPalletNum)
                .clip(RoundedCornerShape(Dimens.rcvPalletNumRadius))
                .background(WarehouseTokens.stockSpotlight),
        )
        // weight(1f) gives the bars all the width left after the square and the spacing.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceXs),
        ) {
            // CircleShape clipping rounds the bar ends, and the 0.7 and 0.5 width fractions make
            // the two bars different lengths.
            Box(
                Modifier
                    .fillMaxWidth(0.7f)
                    .height(Dimens.spaceSm)
                    .clip(CircleShape)
                    .background(WarehouseTokens.stockSpotlight),
            )
            Box(
                Modifier
                    .fillMaxWidth(0.5f)
                    .height(Dimens.spaceSm)
                    .clip(CircleShape)
                    .background(WarehouseTokens.stockSpotlight),
            )
        }
    }
}
