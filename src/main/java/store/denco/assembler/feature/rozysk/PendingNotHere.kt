/*
 * Value type of four string identifiers, where data-class equality compares all four.
 */
package store.denco.assembler.feature.rozysk

data class PendingNotHere(val lineId: String, val locationId: String, val code: String, val opId: String)
