package store.denco.assembler.feature.rozysk

/**
 * Ошибки скана при поиске позиции.
 * NotShelf — отсканированный код не является полкой;
 * WrongItem — отсканированный код относится к другому товару.
 */
sealed interface RzScanError {
    /**
     * Each case keeps the raw scanned code exactly as read.
     */
    data class NotShelf(val scanned: String) : RzScanError
    data class WrongItem(val scanned: String) : RzScanError
}
