package store.denco.assembler.ui.component.rz

/** Chip tone. */
enum class RzChipTone { Plain, Size }
