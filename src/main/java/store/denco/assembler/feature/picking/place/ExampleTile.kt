package store.denco.assembler.feature.picking.place

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Visible only in this file; equality compares icon, label and code together.
 */
private data class ExampleTile(val icon: ImageVector, val label: String, val code: String)
