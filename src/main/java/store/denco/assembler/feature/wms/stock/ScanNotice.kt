package store.denco.assembler.feature.wms.stock

/**
 * kind has no default; detail stays null unless extra text is given.
 */
internal data class ScanNotice(
    val text: String,
    val detail: String? = null,
    val kind: Kind,
) {
    internal enum class Kind {
        Accepted,
        Applied,
        Queued,
        Warn,
    }
}
