/*
 * Tempo states; Pace's ETA may be null, and Paused still carries the rate.
 */
package store.denco.assembler.feature.wms.receive

sealed interface BoxTempo {
  /** Ещё нечего мерять. */
  data object NotYet : BoxTempo

  data class Pace(val perHour: Int, val etaMin: Int?) : BoxTempo

  data class Paused(val minutes: Int, val perHour: Int) : BoxTempo
}
