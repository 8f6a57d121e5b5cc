/*
 * Lists three tone values, with ordinals Neutral 0, Soft 1 and Primary 2.
 */
package store.denco.assembler.feature.picking.place

enum class Tone { Neutral, Soft, Primary }
