/*
 * Holds fixed lowercase string codes for channels as compile-time constants.
 */
package store.denco.assembler.feature.wms.foundhere

/** Коды каналов. */
object FhChannel {
    const val HUB = "hub"
    const val RECEIVING = "receiving"
    const val INVENTORY = "inventory"
    const val PICK_HERE = "pick_here"
    const val ROZYSK = "rozysk"
}
