/*
 * Carries a failure message plus an optional hint, which defaults to null.
 */
package store.denco.assembler.feature.wms

data class PlaceFailure(val message: String, val hint: String? = null)
