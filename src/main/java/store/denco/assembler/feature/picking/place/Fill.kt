/*
 * A private enum of three fill styles, usable only inside this file.
 */
package store.denco.assembler.feature.picking.place

private enum class Fill { Soft, Accent, Outline }
