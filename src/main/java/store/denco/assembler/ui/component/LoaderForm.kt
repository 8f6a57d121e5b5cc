package store.denco.assembler.ui.component

/**
 * Visual form of a loading indicator.
 */
enum class LoaderForm { Skeleton, Spinner }
