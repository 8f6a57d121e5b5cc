package store.denco.assembler.feature.zone

/** Карточка: заголовок, подзаголовок, текст кнопки и действие по нажатию. */
data class ConflictCardText(val title: String, val sub: String, val button: String, val click: () -> Unit)
