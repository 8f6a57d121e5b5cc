package store.denco.assembler.feature.wms.returns

/** Tone of a verdict. */
enum class VerdictTone { Ok, Work, Bad }
