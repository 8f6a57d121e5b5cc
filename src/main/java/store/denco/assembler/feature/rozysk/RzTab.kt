package store.denco.assembler.feature.rozysk

/** Вкладки: Позиции и Журнал. */
internal enum class RzTab { Positions, Journal }
