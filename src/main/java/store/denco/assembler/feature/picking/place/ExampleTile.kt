package store.denco.assembler.feature.picking.place

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Equality compares icon, label and code together.
 */
internal data class ExampleTile(val icon: ImageVector, val label: String, val code: String)
