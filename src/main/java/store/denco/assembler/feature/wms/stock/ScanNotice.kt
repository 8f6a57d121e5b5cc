/*
 * Holds a notice's text, optional detail and one of four kinds.
 */
package store.denco.assembler.feature.wms.stock

data class ScanNotice(
    val text: String,
    val detail: String? = null,
    val kind: Kind,
) {
    enum class Kind {
        Accepted,
        Applied,
        Queued,
        Warn,
    }
}
