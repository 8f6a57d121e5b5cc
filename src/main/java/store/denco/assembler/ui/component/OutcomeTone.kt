package store.denco.assembler.ui.component

/** Tone of an action outcome. */
enum class OutcomeTone { Ok, Warn, Error, Neutral }
