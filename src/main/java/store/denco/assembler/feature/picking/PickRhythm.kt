/*
 * Declares PickRhythm, a plain enum of three constants with no behavior.
 */
package store.denco.assembler.feature.picking

enum class PickRhythm { Pulse, Double, Series }
