package store.denco.assembler.ui.component.rz

/** 意图信号的色阶。 */
enum class SignalKind { Added, Already, Queued, Adding }
