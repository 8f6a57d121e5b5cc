/*
 * An entry with icon, title, detail text and click action, where closes defaults to true.
 */
package store.denco.assembler.feature.wms

import androidx.compose.ui.graphics.vector.ImageVector

class CmMoreItem(
    val icon: ImageVector,
    val title: String,
    val detail: String,
    val closes: Boolean = true,
    val onClick: () -> Unit,
)
