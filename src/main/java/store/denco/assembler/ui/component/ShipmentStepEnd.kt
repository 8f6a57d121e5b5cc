package store.denco.assembler.ui.component

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Финальное состояние товара в цепочке отгрузки.
 * Tertiary-контейнер с малой формой из темы.
 */
@Composable
fun ShipmentStepEnd(modifier: Modifier = Modifier) {
    // Empty content: only the small shape and tertiary color show, sized by the caller's modifier.
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.tertiaryContainer,
    ) {}
}
