/*
 * Shows the picking scope's rack groups as a sheet of tappable rows, plus a pill chip that only
 * reports a tap through onOpen so the caller can show the sheet. PickRacksSheet splits the groups
 * by whether their key is blank and renders each one through RackRow. A tapped row hands the
 * group's first index to onGo, and the row whose key equals currentKey is drawn as selected.
 */
package store.denco.assembler.feature.picking.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import store.denco.assembler.R
import store.denco.assembler.feature.picking.PickRackGroup
import store.denco.assembler.ui.theme.Dimens
import store.denco.assembler.ui.theme.tokens.WarehouseTokens

// Test tag of the all-racks chip.
const val PICK_ALL_RACKS_TAG = "pick_all_racks"

/**
 * All racks of the current scope as a sheet: groups with a rack first, groups
 * without a rack below under their own title.
 */
@Composable
fun PickRacksSheet(
    groups: List<PickRackGroup>,
    currentKey: String?,
    onGo: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // A blank key means the group has no rack.
    val (racked, unracked) = groups.partition { it.key.isNotBlank() }

    PickListSheet(
        title = stringResource(R.string.pick_racks_title),
        subtitle = stringResource(R.string.pick_racks_subtitle),
        onDismiss = onDismiss,
    ) {
        // partition keeps the caller's order inside each half, so racked rows appear in input
        // order, ahead of every unracked row.
        racked.forEach { group ->
            RackRow(group = group, currentKey = currentKey, onGo = onGo)
        }
        // The heading is shown only when there is at least one rackless group, so no empty section
        // title appears.
        if (unracked.isNotEmpty()) {
            PickSheetGroupTitle(
                text = stringResource(R.string.pick_racks_no_rack),
            )
            unracked.forEach { group ->
                RackRow(group = group, currentKey = currentKey, onGo = onGo)
            }
        }
        // No groups at all — show the empty state.
        if (groups.isEmpty()) {
            // This is reached only when groups is empty, which leaves both halves empty, so this
            // text is the sheet's only content.
            Text(
                text = stringResource(R.string.pick_state_nothing_left_title),
                style = MaterialTheme.typography.bodyMedium,
                color = WarehouseTokens.stockInkSecondary,
                maxLines = 2,
                overflow = TextOverflow.Clip,
            )
        }
    }
}

@Composable
private fun RackRow(
    group: PickRackGroup,
    currentKey: String?,
    onGo: (Int) -> Unit,
) {
    val label = group.label
    // With stops = 3, the plural form for 3 is formatted with 3, and that text and units fill the
    // two arguments of pick_racks_meta.
    val metaText = stringResource(
        R.string.pick_racks_meta,
        pluralStringResource(
            R.plurals.pick_rack_positions,
            group.stops,
            group.stops,
        ),
        group.units,
    )
    // A null currentKey selects no row, because group keys are non-null. Groups sharing a key are
    // all selected, and a tap on a group with no indices does nothing.
    PickSheetRow(
        title = label,
        meta = metaText,
        selected = group.key == currentKey,
        // First stop of the group.
        onClick = { group.indices.firstOrNull()?.let(onGo) },
    )
}

/**
 * Chip that opens the rack sheet.
 */
@Composable
fun PickAllRacksChip(onOpen: () -> Unit, modifier: Modifier = Modifier) {
    // Modifier order matters here. The clip comes before background so the fill gets the 50% pill
    // corners, and clickable comes before padding so the padded area is tappable.
    Text(
        text = stringResource(R.string.pick_racks_open),
        style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.W600),
        color = WarehouseTokens.stockAccentText,
        maxLines = 1,
        overflow = TextOverflow.Clip,
        modifier = modifier
            // Touch target.
            .heightIn(min = Dimens.targetSecondary)
            .clip(RoundedCornerShape(50))
            .background(WarehouseTokens.stockAccentSubtle)
            .clickable(onClick = onOpen)
            .padding(horizontal = Dimens.spaceSm, vertical = Dimens.spaceMd)
            .testTag(PICK_ALL_RACKS_TAG),
    )
}
