package store.denco.assembler.feature.wms.returns

/** Окраска рабочего места. */
enum class DecisionKind { Ok, Warm, Bad }
