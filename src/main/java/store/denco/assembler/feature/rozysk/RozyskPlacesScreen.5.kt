package store.denco.assembler.feature.rozysk

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import store.denco.assembler.R
import store.denco.assembler.ui.component.rz.rzDev
import store.denco.assembler.ui.component.shimmerAlpha
import store.denco.assembler.ui.theme.Rz
import store.denco.assembler.ui.theme.rzPalette

@Composable
private fun PlacesEmptyFiltered(state: RzQueueState, spots: RozyskSpots, actions: RzActions) {
    // When a cabinet is set, the message names it. Otherwise it falls back to the generic
    // filtered-empty text.
    val msg = state.cabinet
      ?.let { stringResource(R.string.rz_empty_cabinet, it) }
      ?: stringResource(R.string.rz_places_empty_filtered)
    Column(modifier = Modifier.fillMaxSize()) {
        // Shown only for a positive count, offering a route to lines that have no place.
        if (spots.counters.noPlaceLines > 0) {
            Box(
                Modifier.padding(horizontal = rzDev().pad, vertical = Rz.spaceXs),
                contentAlignment = Alignment.TopStart,
            ) { NoPlaceRow(spots.counters.noPlaceLines, actions.openOrphans) }
        }
        // weight(1f) gives the empty message only the height left under the optional no-place row,
        // so that row stays pinned at the top.
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            FilteredEmpty(
                msg,
                stringResource(R.string.rz_places_total, spots.counters.places),
                actions.resetFilters,
                rzPalette(),
            )
        }
    }
}

@Composable
private fun PlacesSkeleton(pad: Dp) {
    val p = rzPalette()
    val a = shimmerAlpha()
    // Alpha is applied once to the whole column, so every placeholder pulses with the same shimmer
    // value.
    Column(
        Modifier.fillMaxSize().padding(horizontal = pad, vertical = Rz.spaceSm).alpha(a),
        verticalArrangement = Arrangement.spacedBy(Rz.spaceXs),
    ) {
        // Placeholder strip and cards reuse the strip height and the card minimum height.
        Box(
            Modifier.fillMaxWidth().height(Rz.stripH).clip(RoundedCornerShape(Rz.stripRadius)).background(p.overlay),
        )
        repeat(3) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(Rz.placeCardMinH)
                    .clip(RoundedCornerShape(Rz.cardRadius))
                    .background(p.raised),
            )
        }
    }
}
