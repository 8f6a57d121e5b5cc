/*
 * Renders a titled vertical list with one outlined card per SupplyMarketplace entry, highlights
 * the card equal to `selected`, and reports taps through `onSelect`. The composable holds no
 * selection state of its own. The caller keeps the choice and must pass the new value back in
 * before the highlight and check icon move. A null `selected` matches no entry, so every card
 * shows the empty circle.
 */
package store.denco.assembler.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.ui.theme.Dimens

/**
 * Выбор маркетплейса: явный контрол с иконкой.
 * null — маркетплейс ещё не выбран.
 */
@Composable
fun MarketplacePicker(
    selected: SupplyMarketplace?,
    onSelect: (SupplyMarketplace) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The title and every card share the SpaceMd gap, and the caller's modifier is extended to
    // full width.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMd),
    ) {
        Text(
            stringResource(R.string.supplies_pick_mp),
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface,
        )
        // Cards follow the declaration order of the entries, so adding an entry adds a card with
        // no other change here.
        SupplyMarketplace.entries.forEach { mp ->
            val isSelected = mp == selected
            // `selectable` makes the whole card one click target and exposes its selected state.
            // `onClick` sends this card's entry even when it is already selected, so the caller
            // can receive the same value again.
            OutlinedCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.TargetPrimary)
                    .selectable(selected = isSelected, onClick = { onSelect(mp) }),
                colors = CardDefaults.outlinedCardColors(
                    containerColor = if (isSelected) {
                        // The selected card is filled with primaryContainer, which is the main
                        // visual cue for the current choice.
                        MaterialTheme.colorScheme.primaryContainer
                    } else {
                        // Unselected cards keep the plain surface colour, so only one card stands
                        // out at a time.
                        MaterialTheme.colorScheme.surface
                    },
                ),
            ) {
                // Horizontal padding keeps the icons off the card border, and `CenterVertically`
                // centres the row within the fixed TargetPrimary height.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.SpaceLg),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMd),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // This icon is decorative, so its null description leaves accessibility to
                    // read only the label.
                    Icon(
                        Icons.Outlined.Storefront,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.primary,
                    )
                    // `weight(1f)` gives the label the remaining width and pushes the status icon
                    // to the trailing edge.
                    Text(
                        stringResource(mp.labelRes),
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    // The filled check or the empty circle repeats the selection state as a second
                    // cue besides the container colour.
                    Icon(
                        if (isSelected) Icons.Filled.CheckCircle else Icons.Outlined.Circle,
                        contentDescription = null,
                        tint = if (isSelected) {
                            // The selected state uses the primary tint, matching the storefront
                            // icon.
                            MaterialTheme.colorScheme.primary
                        } else {
                            // The unselected circle uses the muted outline colour.
                            MaterialTheme.colorScheme.outline
                        },
                    )
                }
            }
        }
    }
}
