package store.denco.assembler.ui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R
import store.denco.assembler.data.auth.ScWarehouse

/**
 * SC-scope filter. A [FilterChip] whose tap opens a [DropdownMenu] of the given warehouses,
 * plus "All SCs".
 *
 * Renders nothing when fewer than two warehouses are given: there is nothing to filter by.
 *
 * @param warehouses the warehouses to choose from.
 * @param selectedScId the chosen warehouse id, or null for "All SCs".
 * @param onSelect fired with the chosen warehouse id, or null for "All SCs".
 */
@Composable
fun ScScopeFilterChip(
    warehouses: List<ScWarehouse>,
    selectedScId: Int?,
    onSelect: (Int?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Zero or one warehouse leaves nothing to choose between, so the chip is skipped; this return
    // comes before any remembered state is created.
    if (warehouses.size < 2) return
    var expanded by remember { mutableStateOf(false) }
    // An id that matches no listed warehouse leaves this null, so the title falls back to the "All
    // SCs" label.
    val selected = warehouses.firstOrNull { it.id == selectedScId }
    val title = selected?.name ?: stringResource(R.string.scscope_all_sc)
    Box(modifier, contentAlignment = Alignment.TopStart) {
        // Highlighted whenever any id is set, even one not in the list.
        FilterChip(
            selected = selectedScId != null,
            onClick = { expanded = true },
            label = { Text(title) },
            leadingIcon = { Icon(Icons.Filled.Place, contentDescription = null) },
            trailingIcon = { Icon(Icons.Filled.ArrowDropDown, contentDescription = null) },
        )
        // Each item closes the menu before reporting the choice; an outside tap closes it without
        // calling onSelect.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Always first, and reports null rather than an id.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.scscope_all_sc)) },
                onClick = { expanded = false; onSelect(null) },
            )
            // Warehouses appear in the order given.
            warehouses.forEach { warehouse ->
                DropdownMenuItem(
                    text = { Text(warehouse.name) },
                    onClick = { expanded = false; onSelect(warehouse.id) },
                )
            }
        }
    }
}
