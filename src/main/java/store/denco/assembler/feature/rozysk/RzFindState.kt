package store.denco.assembler.feature.rozysk

/**
 * Поиск позиции: товар (шаг 1) -> полка (шаг 2) -> принять (шаг 3).
 */
data class RzFindState(
    val orderId: String,
    val line: RozyskPosition,
    val qtyNeeded: Int,
    val barcode: String? = null,
    val noBarcode: Boolean = false,
    val shelf: String? = null,
    val shelfOutsideRoute: Boolean = false,
    val receivingCode: String? = null,
    val returnsCode: String? = null,
    val qty: Int = qtyNeeded,
    val error: RzScanError? = null,
    val shelfSheet: Boolean = false,
    val submitting: Boolean = false,
    val failure: RozyskFailure? = null,
    val opId: String? = null,
    /** Коды маршрута. */
    val routeCodes: Set<String> = emptySet(),
) {
    /** Текущий шаг: product 1 -> shelf 2 -> accept 3. */
    val step: Int get() = when {
        // Product is checked first, so a shelf set before the barcode or the no-barcode flag still
        // leaves the step at 1.
        !productDone -> 1
        // Any non-null shelf moves to step 3, even when shelfOutsideRoute is true.
        shelf == null -> 2
        else -> 3
    }

    /** Товар отсканирован или подтверждён. */
    val productDone: Boolean get() = barcode != null || noBarcode
}
