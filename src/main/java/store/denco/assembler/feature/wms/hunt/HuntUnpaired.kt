/*
 * Holds the nonzero difference of an accepted count that found nothing.
 */
package store.denco.assembler.feature.wms.hunt

data class HuntUnpaired(val diff: Int)
