/*
 * Groups three strings, a verb, what and where, into one value.
 */
package store.denco.assembler.feature.wms.receive

data class FlashData(
    val verb: String,
    val what: String,
    val where: String,
)
