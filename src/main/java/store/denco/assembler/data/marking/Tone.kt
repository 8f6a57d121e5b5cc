/*
 * Two severity levels, Stop and Warn, used by Refusal and Rule.
 */
package store.denco.assembler.data.marking

enum class Tone { Stop, Warn }
