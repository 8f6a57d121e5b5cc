package store.denco.assembler.feature.rozysk

/** Status filter; [wire] is its serialized form. */
enum class RzFilter(val wire: String) { All("all"), Declared("declared"), Older7("older_7") }
