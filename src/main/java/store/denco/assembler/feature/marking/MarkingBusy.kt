package store.denco.assembler.feature.marking

/** The one operation in flight. */
enum class MarkingBusy { Resolve, Attach, Detach, Replace }
