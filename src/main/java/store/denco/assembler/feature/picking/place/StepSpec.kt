/*
 * Holds a step's text, tone and right-side labels; rightShort defaults to right.
 */
package store.denco.assembler.feature.picking.place

data class StepSpec(val text: String, val tone: StepTone, val right: String?, val rightShort: String? = right)
