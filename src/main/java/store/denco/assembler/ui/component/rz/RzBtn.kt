package store.denco.assembler.ui.component.rz

/** Button tone. */
enum class RzBtn { Ok, Accent, Amber, Warm, Neutral, Ghost }
