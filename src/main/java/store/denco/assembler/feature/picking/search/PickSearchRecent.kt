package store.denco.assembler.feature.picking.search

/**
 * Запись истории поиска: вид действия, имя товара и заметка.
 */
data class PickSearchRecent(
    val kind: Kind,
    val productName: String,
    val note: String,
) {
    /**
     * The action this history entry records.
     */
    enum class Kind { Took, Moved, Skipped }
}
