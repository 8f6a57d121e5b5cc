/*
 * Lays out the body of a card for an orphan order as a row: a full-height age tile beside a
 * weighted column of details. The column stacks the order number, product name, product chips,
 * marketplace logo and, when a trace is passed, a last-known location line.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.component.MarketplaceLogo
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzPalette
import store.denco.assembler.ui.theme.RzText

// Card body for an orphan order: age tile on the left, order details on the right.
@Composable
private fun OrphanCardBody(orphan: RozyskOrphan, p: RzPalette, pt: RozyskOrphanTrace?) {
    // Fixing the height at IntrinsicSize.Min makes the row as tall as its tallest child, but never
    // below placeCardMinH. That bounded height is what lets the age tile's fillMaxHeight stretch
    // to match the text column.
    Row(
        modifier = Modifier
            .heightIn(min = Rz.placeCardMinH)
            .height(IntrinsicSize.Min),
        verticalAlignment = Alignment.Top,
    ) {
        AgeTile(
            orphan.ageDays,
            Rz.ageW,
            Modifier.fillMaxHeight(),
        )
        // weight(1f) gives the column all the width left after the fixed Rz.ageW tile, so long
        // text wraps instead of crowding the tile.
        Column(
            modifier = Modifier.weight(1f)
                .padding(horizontal = Rz.spaceSm, vertical = Rz.cardInsetV),
            verticalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
        ) {
            OrderNumber(orphan.mpOrderNumber)
            // A blank or missing product name falls back to the SKU code.
            Text(
                text = orphan.productName?.ifBlank { null } ?: orphan.skuCode ?: "",
                style = RzText.nmCard,
                color = p.text,
            )
            ProductChips(position(orphan))
            MarketplaceLogo(marketplace = orphan.marketplace, size = Rz.logoSm)
            // The last known location is shown only when a trace is present.
            pt?.let { t ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Rz.spaceXxs),
                    verticalAlignment = Alignment.Top,
                ) {
                    // A null content description marks the icon as decorative, since the text
                    // beside it carries the meaning.
                    Icon(
                        Icons.Outlined.LocationOn, null,
                        modifier = Modifier.size(Rz.iconSm), tint = p.t3,
                    )
                    // listOfNotNull drops a null location code or a null rzWhen result. Both
                    // present give "code · time", one gives that value alone, and neither gives an
                    // empty argument.
                    Text(
                        text = stringResource(
                            R.string.rz_last_known,
                            listOfNotNull(t.locationCode, rzWhen(t.lastMovedAt)).joinToString(" · "),
                        ),
                        style = RzText.cab, color = p.t2,
                    )
                }
            }
        }
    }
}
