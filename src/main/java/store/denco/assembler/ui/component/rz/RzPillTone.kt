package store.denco.assembler.ui.component.rz

/**
 * 药丸色阶。
 */
enum class RzPillTone { Seek, Wait, Ok, Declared }
