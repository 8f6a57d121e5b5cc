package store.denco.assembler.feature.picking

/** Тип документа для очереди подтверждений сборки. */
internal const val PICK_DOC = "pick-list"
