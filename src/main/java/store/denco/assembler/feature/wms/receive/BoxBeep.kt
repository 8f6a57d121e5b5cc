package store.denco.assembler.feature.wms.receive

/** Сигнал по коробке: отклик [feel] и порядковый номер [seq], чтобы одинаковые сигналы подряд различались. */
data class BoxBeep(val feel: BoxFeel, val seq: Long)
