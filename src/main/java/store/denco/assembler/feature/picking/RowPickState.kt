package store.denco.assembler.feature.picking

/** Pick state of a row: nothing taken, some units taken, or done. */
internal enum class RowPickState { Todo, Partial, Done }
