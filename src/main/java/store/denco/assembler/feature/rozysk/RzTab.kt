package store.denco.assembler.feature.rozysk

/** Вкладки: Позиции и Журнал. */
enum class RzTab { Positions, Journal }
