/*
 * Error with a required title and an optional body that defaults to null.
 */
package store.denco.assembler.feature.wms

data class SplitError(val title: String, val body: String? = null)
