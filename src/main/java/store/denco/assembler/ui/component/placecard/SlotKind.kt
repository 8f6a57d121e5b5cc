package store.denco.assembler.ui.component.placecard

/** Slot variant. */
enum class SlotKind { Main, Outlined, Off, Text }
