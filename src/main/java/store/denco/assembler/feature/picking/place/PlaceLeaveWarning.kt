/*
 * Renders a full-screen warning built from the remaining place nodes. An attention-coloured header
 * shows a title and a pluralized count of those nodes. Below it is a scrollable, read-only list of
 * the nodes, and then two buttons. The list reuses placeBoxRouteItems with the caller's state, so
 * rows look the same as on the main route. What staying or leaving actually does is left to the
 * caller through onStay and onLeave.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.ui.component.ActionButton
import store.denco.assembler.ui.component.ActionSpec
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

@Composable
internal fun PlaceLeaveWarning(
    state: UiState,
    remaining: List<PlaceNodeDto>,
    onStay: () -> Unit,
    onLeave: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(WarehouseTokens.stockAttentionContainer)
                .padding(Dimens.spaceMd),
        ) {
            Text(
                text = stringResource(R.string.pick_place_leave_title),
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.W700),
                color = WarehouseTokens.stockAttentionInk,
            )
            // remaining.size is passed twice: once to choose the plural form and once as the
            // format argument. An empty list still renders, using the form the locale defines for
            // 0.
            Text(
                text = pluralStringResource(R.plurals.pick_place_leave_remaining, remaining.size, remaining.size),
                style = MaterialTheme.typography.bodyLarge,
                color = WarehouseTokens.stockAttentionInk,
            )
        }
        // weight(1f) gives the list all height left between the header and the button row. This
        // keeps the buttons pinned at the bottom however many nodes are listed.
        LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // A null activeBoxId and an empty onSelect make these rows display-only, with nothing
            // highlighted and taps ignored.
            placeBoxRouteItems(state = state, route = remaining, activeBoxId = null, onSelect = {})
        }
        Row(
            Modifier.fillMaxWidth().padding(Dimens.spaceMd),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSm),
            verticalAlignment = Alignment.Top,
        ) {
            // Weights 1.25 to 1 make the stay button wider, taking about 56% of the space left
            // after spacing. Both buttons keep at least Dimens.targetStep height.
            ActionButton(
                ActionSpec(stringResource(R.string.remove_stay), ActionSpec.Kind.Filled, onClick = onStay),
                Modifier.weight(1.25f).heightIn(min = Dimens.targetStep),
            )
            ActionButton(
                ActionSpec(stringResource(R.string.pick_place_leave_go), ActionSpec.Kind.Outlined, onClick = onLeave),
                Modifier.weight(1f).heightIn(min = Dimens.targetStep),
            )
        }
    }
}
