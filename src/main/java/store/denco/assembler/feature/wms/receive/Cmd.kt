package store.denco.assembler.feature.wms.receive

import androidx.compose.ui.graphics.vector.ImageVector

/** Команда палитры: иконка, текст и необязательная подсказка (ресурсы строк). */
internal data class Cmd(val icon: ImageVector, val text: Int, val hint: Int? = null)
