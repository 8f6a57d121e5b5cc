package store.denco.assembler.feature.picking.place

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Specification of the strip -- which state the bottom panel currently shows. [busy]
 * dims the panel mid-request.
 */
data class StripSpec(
    val tone: StripTone,
    val icon: ImageVector,
    val code: String,
    // — Take —
    val up: String? = null,
    val label: String? = null,
    val number: Int? = null,
    val word: String? = null,
    // — state-markers —
    val title: String? = null,
    val detail: String? = null,
    val busy: Boolean = false,
    val skeleton: Boolean = false,
    val caption: String? = null,
    val of: Int? = null,
    val progress: Float = 0f,
)
