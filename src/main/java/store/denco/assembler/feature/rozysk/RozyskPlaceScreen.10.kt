package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import store.denco.assembler.ui.component.MarketplaceLogo
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzPalette
import store.denco.assembler.ui.theme.RzText

// List of the orders placed once placing is done; tapping a row opens its spot order.
@Composable
private fun placeDoneItems(list: List<RzSent>, actions: RzActions, p: RzPalette) {
    Column {
        // Rows are all composed at once, not lazily.
        list.forEach { sent ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable(role = Role.Button) { actions.openSpotOrder(sent.line.lineId) }
                    .padding(Rz.spaceSm),
                horizontalArrangement = Arrangement.spacedBy(Rz.spaceSm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AgeMini(sent.line.ageDays)
                MarketplaceLogo(sent.line.marketplace, Rz.logoSm)
                // The weight gives the text column the width left after the age badge and logo, so
                // a long order number or name cannot push them out of the row.
                Column(Modifier.weight(1f)) {
                    OrderNumber(sent.line.mpOrderNumber)
                    // A null product name still renders an empty Text, so the second line is kept.
                    Text(sent.sku.productName ?: "", color = p.t2, style = RzText.cab)
                }
            }
        }
    }
}
