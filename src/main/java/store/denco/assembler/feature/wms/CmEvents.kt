/*
 * State of an event list; it starts as loading, with no rows and not failed.
 */
package store.denco.assembler.feature.wms

data class CmEvents(
    val loading: Boolean = true,
    val rows: List<CmEvent> = emptyList(),
    val failed: Boolean = false,
)
