package store.denco.assembler.ui.component

/** Состояние этапа в ленте. */
internal enum class StepState { Done, Current, Future }
