package store.denco.assembler.ui.component

/** Состояние этапа в ленте. */
private enum class StepState { Done, Current, Future }
