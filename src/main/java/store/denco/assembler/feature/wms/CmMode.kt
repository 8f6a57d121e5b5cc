package store.denco.assembler.feature.wms

import androidx.compose.ui.graphics.vector.ImageVector

/** Строка режима над заголовком баннера: значок и текст. */
data class CmMode(val icon: ImageVector, val text: String)
