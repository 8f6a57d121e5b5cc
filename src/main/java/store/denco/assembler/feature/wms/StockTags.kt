/*
 * Holds fixed test tag strings for stock screen parts, with a separate tag for each of the three
 * strip slots.
 */
package store.denco.assembler.feature.wms

/** Test tags of the stock screen. */
internal object StockTags {
    const val PANEL = "stock-panel"
    const val STATUS = "stock-status"
    const val STRIP = "stock-strip"
    const val SLOT1 = "stock-slot-1"
    const val SLOT2 = "stock-slot-2"
    const val SLOT3 = "stock-slot-3"
    const val FEED = "stock-feed"
    const val RECORD = "stock-record"
    const val NAME_CLAMP = "feed-name-clamp"
}
