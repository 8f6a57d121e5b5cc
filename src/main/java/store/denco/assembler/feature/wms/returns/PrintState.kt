package store.denco.assembler.feature.wms.returns

/** Состояние печати наклейки. */
enum class PrintState { None, Printing, Done, Failed }
