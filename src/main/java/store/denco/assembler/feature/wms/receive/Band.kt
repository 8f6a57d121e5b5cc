package store.denco.assembler.feature.wms.receive

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Цветная полоса с иконкой, заголовком и необязательной деталью. */
internal class Band(
    val bg: Color, val ink: Color, val icon: ImageVector, val tint: Color,
    val title: String, val detail: String? = null,
)
