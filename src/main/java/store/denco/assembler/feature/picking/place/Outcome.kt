/*
 * Holds a text message with an optional detail, set to Info level unless another is given.
 */
package store.denco.assembler.feature.picking.place

data class Outcome(val text: String, val detail: String? = null, val level: Level = Level.Info) {
    enum class Level { Info, Ok, Warn, Refuse }
}
