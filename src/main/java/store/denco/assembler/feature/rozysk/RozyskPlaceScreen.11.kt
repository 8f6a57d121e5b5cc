/*
 * Draws two pieces of the place screen: the body shown once a place is done, and a small
 * icon-and-text label. PlaceDoneBody takes an optional next spot. If there is one, it shows a
 * summary line and splits the button row between going back to the places list and moving on to
 * that spot. If not, a single button goes back to the list. CarryLabel puts an accent-tinted icon
 * beside secondary text.
 */
package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.RzBtn
import store.denco.assembler.ui.component.rz.RzButton
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.RzPalette
import store.denco.assembler.ui.theme.RzText
import store.denco.assembler.ui.theme.rzPalette

@Composable
private fun ColumnScope.PlaceDoneBody(nextSpot: RozyskSpot?, palette: RzPalette, actions: RzActions) {
    if (nextSpot != null) {
        // The summary joins three parts with " · ": location code, order count and oldest age in
        // days. ordersCount is passed twice, once to choose the plural form and once as the format
        // argument.
        val line = listOf(
            stringResource(R.string.rz_next_label, nextSpot.locationCode),
            pluralStringResource(R.plurals.rz_orders_count, nextSpot.ordersCount, nextSpot.ordersCount),
            stringResource(R.string.rz_place_oldest, nextSpot.oldestAgeDays),
        ).joinToString(" · ")
        Text(line, style = RzText.cab, color = palette.t2)
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weights 0.36 and 0.64 give the ghost list button about a third of the row and the
        // next-place button about two thirds.
        if (nextSpot != null) {
            RzButton(
                stringResource(R.string.rz_to_places),
                actions.toSpots,
                RzBtn.Neutral,
                Modifier.weight(0.36f),
                ghost = true,
            )
            RzButton(
                stringResource(R.string.rz_next_place, nextSpot.locationCode),
                actions.spotNext,
                RzBtn.Ok,
                Modifier.weight(0.64f),
            )
        } else {
            // With no next spot, going back to the list becomes the Ok action and fills the whole
            // width.
            RzButton(stringResource(R.string.rz_to_places), actions.toSpots, RzBtn.Ok, Modifier.fillMaxWidth())
        }
    }
}

@Composable
private fun CarryLabel(icon: ImageVector, text: String) {
    val p = rzPalette()
    Row(
        modifier = Modifier.padding(top = Rz.spaceXs),
        horizontalArrangement = Arrangement.spacedBy(Rz.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The null contentDescription makes accessibility services skip the icon, so only the text
        // beside it is read.
        Icon(icon, contentDescription = null, modifier = Modifier.size(Rz.iconSm), tint = p.acc)
        Text(text, style = RzText.label, color = p.t2)
    }
}
