package store.denco.assembler.feature.zone

/** Карточка: заголовок, подзаголовок, текст кнопки и действие по нажатию. */
data class Card4(val title: String, val sub: String, val button: String, val click: () -> Unit)
