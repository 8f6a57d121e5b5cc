/*
 * Holds the icon, string resources and retry flag that PrintErrorScreen chooses for a verdict.
 */
package store.denco.assembler.ui.component

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

internal data class ErrorSpec(
    val icon: ImageVector,
    @StringRes val title: Int,
    @StringRes val body: Int,
    @StringRes val cta: Int,
    val retry: Boolean,
)
