package store.denco.assembler.feature.wms

import androidx.compose.ui.text.AnnotatedString

/** Пара «подпись · значение» карточки контейнера. */
class CmFt(
    val label: String,
    val value: AnnotatedString? = null,
    val note: String? = null,
    val pinned: Boolean = false,
    val hint: String? = null,
)
