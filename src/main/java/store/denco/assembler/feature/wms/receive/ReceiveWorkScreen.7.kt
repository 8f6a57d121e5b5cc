/*
 * Renders a rounded count badge for unsent items, with a cloud-off icon followed by the number, in
 * the attention colours of the warehouse theme. The visible text is only the bare number, so the
 * whole chip gets one spoken summary built from a string resource, while the icon stays silent.
 */
package store.denco.assembler.feature.wms.receive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tnum
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

// Chip that shows how many items are still waiting to be sent.
@Composable
fun QueueChip(count: Int) {
    // The count fills the resource's format argument, giving screen readers a full phrase instead
    // of a lone digit.
    val summary = stringResource(R.string.home_unsent, count)
    // heightIn sets only a minimum, so larger text can make the chip taller instead of being
    // clipped.
    Surface(
        modifier =
            Modifier
                .heightIn(min = Dimens.rcvPalletChip)
                .padding(end = Dimens.spaceXxs)
                .semantics { contentDescription = summary },
        shape = CircleShape,
        color = WarehouseTokens.stockAttentionContainer,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = Dimens.spaceSm),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXxs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Left without a description because the Surface's semantics already announce the
            // summary.
            Icon(
                Icons.Outlined.CloudOff,
                contentDescription = null,
                modifier = Modifier.size(Dimens.rcvIconSmall),
                tint = WarehouseTokens.stockAttentionInk,
            )
            // The count is shown unformatted and uncapped, so 1200 renders as "1200".
            Text(
                "$count",
                color = WarehouseTokens.stockAttentionInk,
                style = tnum(TextStyle(fontSize = 16.sp, fontWeight = FontWeight.W700)),
            )
        }
    }
}
