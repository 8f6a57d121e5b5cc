/*
 * Bundles the icon, color, title and subtitle for one visual block, plus an optional related code.
 */
package store.denco.assembler.feature.remark

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import store.denco.assembler.data.crpt.CrptCode

/**
 * Being private, it is visible only inside this file.
 */
private data class RemarkVisual(
    val icon: ImageVector,
    val color: Color,
    val title: String,
    val subtitle: String,
    /** Код, к которому относится блок, если есть. */
    val code: CrptCode?,
)
