/*
 * Download states for the zone screen; Empty keeps the time it occurred.
 */
package store.denco.assembler.feature.zone

sealed interface ZoneWork {
    data object Idle : ZoneWork
    data class Loading(val pct: Int) : ZoneWork
    data object NoLink : ZoneWork
    data object Failed : ZoneWork
    data class Empty(val at: Long) : ZoneWork
}
