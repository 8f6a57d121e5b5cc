package store.denco.assembler.feature.wms.clientstocktake

/** Статус захвата авторства для экрана ячейки. */
enum class StTakeover { Idle, Loading, Refused }
