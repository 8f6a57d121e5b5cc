package store.denco.assembler.feature.inspector

/** Открытый диалог действия. */
enum class InspectorDialog { None, Bind, Move, Container }
