package store.denco.assembler.ui.component

/** State of a product photo: available, missing URL, or broken URL. */
enum class PickPhoto { Ok, NoUrl, BrokenUrl }
